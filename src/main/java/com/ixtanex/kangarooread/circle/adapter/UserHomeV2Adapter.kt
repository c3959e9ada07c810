/*
 * Shows a user's home timeline as a list of mixed rows: posts, topic comments and four kinds of
 * dated event entries, each drawn from its own layout. The init block links item types to layouts
 * and sets up click handling. Delete icons ask for confirmation first, the circle link opens the
 * circle page, like counters send like requests, and tapping a row opens topic or talk detail.
 * convert fills each row according to its view type. Delete and like requests go through
 * RequestHelper. On success the adapter posts EventBus notices and does not change its own data or
 * like state. mContext must be a BaseActivity for both the dialogs and the requests.
 */
package com.ixtanex.kangarooread.circle.adapter

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.home.entity.VideoBean
import com.ixtanex.kangarooread.member.entity.UserHomeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.HorizonLinearItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import org.greenrobot.eventbus.EventBus

/**
 * Starts with an empty ArrayList, so rows appear only after data is supplied; each UserHomeBean's
 * item type picks one of the layouts registered in init.
 */
class UserHomeV2Adapter : BaseMultiItemQuickAdapter<UserHomeBean, BaseViewHolder>(ArrayList()) {

    /**
     * Each addItemType pairs a type constant with a layout; a bean whose type is not registered
     * here has no layout to inflate.
     */
    init {
        addItemType(UserHomeBean.TYPE_POST, R.layout.item_user_home_v2_post)
        addItemType(UserHomeBean.TYPE_TOPIC, R.layout.item_user_home_v2_topic)
        addItemType(UserHomeBean.TYPE_BABY_BORN, R.layout.item_user_home_type_born)
        addItemType(UserHomeBean.TYPE_START_SUB, R.layout.item_user_home_type_start_sub)
        addItemType(UserHomeBean.TYPE_CLOCK_IN, R.layout.item_user_home_type_clock_in)
        addItemType(UserHomeBean.TYPE_BAG_ACTION, R.layout.item_user_home_type_bag_action)
        // Child clicks arrive only for views registered with addOnClickListener in convert, so
        // every id handled here must also be registered there for its row type.
        setOnItemChildClickListener { adapter, view, i ->
            when (view!!.id) {
                // Post delete: the dialog only asks; nothing is sent until OK, which passes type 1
                // so deleteMyPost calls DELETE_MY_POST.
                R.id.iv_delete ->
                    CommonDialogFragment.newInstance(
                        DialogContent().apply {
                            title = "确认删除此条记录？"
                            content = ""
                            cancel = "再想想"
                            ok = "确认删除"
                        }
                    ).setOnEnterListener(
                        object : CommonDialogFragment.OnEnterListener {
                            // The row id is read from adapter.data at confirmation time, using the
                            // index captured when the icon was tapped.
                            override fun onClickOk() {
                                deleteMyPost(
                                    (adapter.data[i] as UserHomeBean).id,
                                    1,
                                    i
                                )
                            }

                            // Cancelling sends no request and leaves the row as it is.
                            override fun onClickCancel() {
                            }

                        }
                    ).show(
                        (mContext as BaseActivity).supportFragmentManager,
                        "CommonDialogFragment"
                    )
                // Topic-comment delete uses the same dialog but passes type 2, which makes
                // deleteMyPost call DELETE_MY_TOPIC instead.
                R.id.iv_delete_topic ->
                    CommonDialogFragment.newInstance(
                        DialogContent().apply {
                            title = "确认删除此条记录？"
                            content = ""
                            cancel = "再想想"
                            ok = "确认删除"
                        }
                    ).setOnEnterListener(
                        object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                deleteMyPost(
                                    (adapter.data[i] as UserHomeBean).id,
                                    2,
                                    i
                                )
                            }

                            override fun onClickCancel() {
                            }

                        }
                    ).show(
                        (mContext as BaseActivity).supportFragmentManager,
                        "CommonDialogFragment"
                    )
                // Opens the circle the post belongs to; the link is only visible when the post has
                // a non-empty circleTitle.
                R.id.ll_circle_layout -> {
                    var bean = adapter.data[i] as UserHomeBean
                    IntentHelper.showCircleDetailActivity(mContext, bean.circleId)

                }
                // The row's own type is forwarded, so the SyncLikes notice carries whatever type
                // the bean has, e.g. a bean of type 1 with id 42 posts SyncLikes("", 42, 1).
                R.id.tv_like_count -> {
                    var bean = adapter.data[i] as UserHomeBean
                    postLike(bean.id.toString(), bean.type)
                }

                // Topic likes go through topicLike, which always reports type 2 in its notice.
                R.id.tv_like_count_topic -> {
                    topicLike((adapter.data[i] as UserHomeBean))
                }

            }
        }
        // Branches on the raw bean.type, not the view type: 2 opens topic detail using the nested
        // topic's topicId rather than the row id, 1 opens talk detail with the row id, and any
        // other value does nothing.
        setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as UserHomeBean;
            if (bean.type == 2) {
                IntentHelper.showTopicDetailActivity(mContext, bean.topic.topicId.toString(), 0)
            } else if (bean.type == 1) {
                IntentHelper.showTalkDetailActivity(mContext, bean.id.toString())
            }
        }
    }

    /**
     * Null items are skipped; otherwise the branch is chosen by the holder's view type, and types
     * without a branch are left unbound.
     */
    override fun convert(helper: BaseViewHolder, item: UserHomeBean?) {
        if (item == null) return;
        val view = helper
        when (view.itemViewType) {

            UserHomeBean.TYPE_BABY_BORN -> {
                // Shows the creation date as year and month, then a line break, then the title.
                view.setText(R.id.content, DateUtils.getDate2String(item!!.createTime, "yyyy年MM月") + "\n" + item.title)
            }
            // When showYear is set, the year block is shown and the time gets 10dp of left
            // padding; otherwise the padding is reset to 0, which matters because holders are
            // reused.
            UserHomeBean.TYPE_START_SUB -> {
                view.getView<View>(R.id.time)
                    .setPadding(if (item.showYear) ConvertUtils.dp2px(10f) else 0, 0, 0, 0)
                // setGone shows the view when the flag is true, so the connecting top line is
                // hidden only on the first data row; with one header, adapter position 1 gives 1 -
                // 1 = 0 and the line is hidden.
                view.setGone(R.id.top_line, helper.getAdapterPosition() - headerLayoutCount != 0)
                    .setText(R.id.content, item.title)
                    .setText(R.id.time, DateUtils.getDate2String(item.createTime, "MM月dd日 HH:mm"))
                    .setGone(R.id.fl_year, item.showYear)
                    .setText(R.id.tv_year, item.yearStr)
                // Only the last margin argument changes per item: 30dp when showBottom is set and
                // 0 otherwise, so reused holders lose an earlier extra margin.
                AppUtil.setViewMargin(
                    view.getView(R.id.ll_body),
                    0,
                    ConvertUtils.dp2px(15f),
                    ConvertUtils.dp2px(20f),
                    if (item.showBottom) ConvertUtils.dp2px(30f) else 0
                )
            }
            // Clock-in rows are bound exactly like start-sub rows; a change to one of these three
            // event bindings has to be repeated in the others.
            UserHomeBean.TYPE_CLOCK_IN -> {
                view.getView<View>(R.id.time)
                    .setPadding(if (item.showYear) ConvertUtils.dp2px(10f) else 0, 0, 0, 0)
                view.setGone(R.id.top_line, helper.getAdapterPosition() - headerLayoutCount != 0)
                    .setText(R.id.content, item.title)
                    .setText(R.id.time, DateUtils.getDate2String(item.createTime, "MM月dd日 HH:mm"))
                    .setGone(R.id.fl_year, item.showYear)
                    .setText(R.id.tv_year, item.yearStr)
                AppUtil.setViewMargin(
                    view.getView(R.id.ll_body),
                    0,
                    ConvertUtils.dp2px(15f),
                    ConvertUtils.dp2px(20f),
                    if (item.showBottom) ConvertUtils.dp2px(30f) else 0
                )
            }
            // Bag-action rows share the same binding as the two event types above.
            UserHomeBean.TYPE_BAG_ACTION -> {
                view.getView<View>(R.id.time)
                    .setPadding(if (item.showYear) ConvertUtils.dp2px(10f) else 0, 0, 0, 0)
                view.setGone(R.id.top_line, helper.getAdapterPosition() - headerLayoutCount != 0)
                    .setText(R.id.content, item.title)
                    .setText(R.id.time, DateUtils.getDate2String(item.createTime, "MM月dd日 HH:mm"))
                    .setGone(R.id.fl_year, item.showYear)
                    .setText(R.id.tv_year, item.yearStr)
                AppUtil.setViewMargin(
                    view.getView(R.id.ll_body),
                    0,
                    ConvertUtils.dp2px(15f),
                    ConvertUtils.dp2px(20f),
                    if (item.showBottom) ConvertUtils.dp2px(30f) else 0
                )
            }
            UserHomeBean.TYPE_TOPIC -> {
                // The like counter's selected state mirrors myLiked and is set on every bind, so
                // recycled rows never keep another item's state.
                view.getView<View>(R.id.tv_like_count_topic).isSelected = item.myLiked
                view.getView<View>(R.id.time)
                    .setPadding(if (item.showYear) ConvertUtils.dp2px(10f) else 0, 0, 0, 0)
                // The title is wrapped in Chinese quotation marks, and tv_post_title comes from
                // the nested topic, so item.topic must be present for these rows.
                view.setGone(R.id.top_line, helper.getAdapterPosition() - headerLayoutCount != 0)
                    .setGone(R.id.fl_year, item.showYear)
                    .setText(R.id.tv_year, item.yearStr)
                    .setText(R.id.time, DateUtils.getDate2String(item.createTime, "MM月dd日 HH:mm"))
                    .setText(R.id.title, "“" + item.title + "”")
                    .setText(R.id.content, item.content)
                    .setText(R.id.tv_post_title, item.topic.title)
                    .setText(R.id.tv_comment_count, item.replyCount.toString())
                    .setText(R.id.tv_like_count_topic, item.likeCount.toString())
                    .addOnClickListener(R.id.tv_like_count_topic)
                    .setGone(
                        R.id.iv_delete_topic,
                        BaseApplication.getInstance().isLogin && item.accountId == BaseApplication.getInstance().getUser2().accountVo.id
                    )
                    .addOnClickListener(R.id.iv_delete_topic)
            }
            UserHomeBean.TYPE_POST -> {
                // Only the first video's cover is loaded, resized to 150 by 200 dp.
                if (!item.videoList.isEmpty()) {
                    val uri = Uri.parse((item.videoList[0] as VideoBean).coverUrl)
                    showResizeImg(
                        uri,
                        view.getView(R.id.iv_circle_cover),
                        ConvertUtils.dp2px(150f),
                        ConvertUtils.dp2px(200f)
                    )
                }

                view.getView<View>(R.id.tv_like_count).isSelected = item.myLiked
                view.getView<View>(R.id.time)
                    .setPadding(if (item.showYear) ConvertUtils.dp2px(10f) else 0, 0, 0, 0)
                // The image strip, video block and audio block are each shown only when their list
                // is non-empty, using the same setGone rule as the year block.
                view.setGone(R.id.top_line, helper.getAdapterPosition() - headerLayoutCount != 0)
                    .setGone(R.id.fl_year, item.showYear)
                    .setText(R.id.tv_year, item.yearStr)
                    .setText(R.id.time, DateUtils.getDate2String(item.createTime, "MM月dd日 HH:mm"))
                    .setText(R.id.title, item.title)
                    .setText(R.id.content, item.content)
                    .setGone(R.id.rv_image, !item.imageList.isEmpty())
                    .setText(R.id.tv_comment_count, item.replyCount.toString())
                    .setText(R.id.tv_like_count, item.likeCount.toString())
                    .setGone(R.id.fl_video, !item.videoList.isEmpty())
                    .setGone(R.id.rl_audio, !item.audioList.isEmpty())
                    .setText(
                        R.id.tv_audio_time, if (!item.audioList.isEmpty()) AppUtil.parseVideoTime(
                            (item.audioList[0] as AudioBean).duration * 1000
                        ) else ""
                    )
                    .setGone(
                        R.id.iv_delete,
                        BaseApplication.getInstance().isLogin && item.accountId == BaseApplication.getInstance().getUser2().accountVo.id
                    )
                    .setGone(
                        R.id.ll_circle_layout, item.circleTitle!!.length > 0
                    )
                    .setText(R.id.tv_circle_title, item.circleTitle)
                    .addOnClickListener(R.id.iv_delete)
                    .addOnClickListener(R.id.tv_like_count)
                    .addOnClickListener(R.id.ll_circle_layout)

                // Nested scrolling is turned off so the horizontal image strip does not join the
                // outer list's nested scrolling.
                view.getView<RecyclerView>(R.id.rv_image).setNestedScrollingEnabled(false)
                // The layout manager and spacing are added only once per holder; without the
                // decoration count check, each rebind would add another 10dp spacing decoration.
                if (view.getView<RecyclerView>(R.id.rv_image).layoutManager == null) {
                    view.getView<RecyclerView>(R.id.rv_image).setLayoutManager(
                        LinearLayoutManager(
                            mContext,
                            LinearLayoutManager.HORIZONTAL,
                            false
                        )
                    )
                }
                if (view.getView<RecyclerView>(R.id.rv_image).itemDecorationCount == 0) {
                    view.getView<RecyclerView>(R.id.rv_image).addItemDecoration(
                        HorizonLinearItemDecoration(ConvertUtils.dp2px(10f))
                    )
                }
                view.getView<RecyclerView>(R.id.rv_image).setNestedScrollingEnabled(false)
                // A new inner adapter is set on every bind and holds at most the first three image
                // URLs.
                view.getView<RecyclerView>(R.id.rv_image)
                    .setAdapter(
                        object : CommonAdapter<String>(R.layout.item_user_home_v2, item.imageList.take(3)) {
                            override fun convert(viewHolder: BaseViewHolder?, data: String?) {
                                // The cell's ImageView is cast to SimpleDraweeView so Fresco loads
                                // the URL.
                                var iv = viewHolder!!.getView<android.widget.ImageView>(R.id.image) as SimpleDraweeView
                                iv.setImageURI(data)

                                // the third thumbnail shows how many images are hidden
                                viewHolder!!.setGone(
                                    R.id.iv_image_more_count,
                                    (viewHolder.layoutPosition == 2 && item.imageList!!.size > 3)
                                )
                                // The count text is set on every cell but shown only on the third;
                                // with 5 images the third thumbnail reads "+2".
                                viewHolder!!.setText(
                                    R.id.iv_image_more_count,
                                    "+" + (item.imageList!!.size - 3)
                                )
                                // Registering the image is what lets the child-click listener set
                                // just below fire.
                                viewHolder!!.addOnClickListener(R.id.image)
                            }
                        })
                // The listener goes on the adapter just created; its position is the cell index 0
                // to 2, and since take(3) keeps the first images in order, it matches the same
                // index in the full imageList opened in the preview.
                var adapter = view.getView<RecyclerView>(R.id.rv_image).getAdapter() as CommonAdapter<*>
                adapter!!.setOnItemChildClickListener { adapter, view, position ->
                    IntentHelper.showImagePreviewActivity(mContext, item.imageList, position)
                }
            }
        }
    }

    /**
     * delete post
     *
     * type: 1 贴子, 2话题评论
     */
    private fun deleteMyPost(postId: Int, type: Int, position: Int) {
        // Without a context there is no activity to run the request, so the call is silently
        // skipped.
        if (mContext == null) {
            return
        }
        // The id is passed as the only string argument, and type 2 chooses the topic endpoint
        // while any other value chooses the post endpoint.
        RequestHelper.doBaseRequest(mContext as BaseActivity?, 3, null, arrayOf<String>(
            postId.toString()

        ), if (type == 2)Urls.DELETE_MY_TOPIC else Urls.DELETE_MY_POST,
            object : RequestHelper.OnDataBack<Boolean> {
                // The returned value is ignored; any success shows the toast and broadcasts
                // SyncDeletePost with the id and type, while the row stays in this adapter's data.
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    AppUtil.showShort("删除成功")
                    EventBus.getDefault().post(EventBusNotice.SyncDeletePost("", postId, type))
                }

                // Failures show the server message only when a status object comes back; otherwise
                // nothing is shown.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }


    private fun topicLike(bean: UserHomeBean) {
        if (mContext == null) {
            return
        }

        // The id is made into a string for the request and turned back into an Int for the notice,
        // so both carry the same value.
        val s = "" + bean.id
        RequestHelper.doBaseRequest(mContext as BaseActivity?, 0, null, arrayOf<String>(
            s
        ), Urls.TOPIC_LIKE,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    // Any non-null result, true or false, triggers the SyncLikes notice with type
                    // 2; like counts in this adapter are not changed here.
                    if (pData != null) {
                        EventBus.getDefault().post(EventBusNotice.SyncLikes("", s.toInt(), 2))
                    }
                }

                // Same failure handling as deleteMyPost: a message is shown only when a status is
                // returned.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }
    /**
     * postId comes from an Int converted to a string at the call site, so the toInt in the notice
     * gets a numeric string back.
     */
    private fun postLike(postId: String, type: Int) {
        if (mContext == null) {
            return
        }

        RequestHelper.doBaseRequest(mContext as BaseActivity?, 0, null, arrayOf<String>(
            postId
        ),Urls.POST_LIKE,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    // As with topicLike, a non-null result of either value posts the notice, here
                    // with the row's own type.
                    if (pData != null) {
                        EventBus.getDefault().post(EventBusNotice.SyncLikes("", postId.toInt(), type))
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }
}
