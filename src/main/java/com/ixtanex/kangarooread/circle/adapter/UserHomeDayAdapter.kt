/*
 * Binds a user's home feed of post records to six item layouts, one per record type, and handles
 * taps on whole items and on their mood and more buttons. The constructor registers the layouts
 * and click listeners once, and convert fills each recycled view from a UserPostBean according to
 * its type. Only the author of a post may delete it: the more button opens a confirmation dialog,
 * which then calls deleteMyPost. That request reports success by posting an EventBus notice and
 * does not remove the item from this adapter's list.
 */
package com.ixtanex.kangarooread.circle.adapter

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.home.entity.VideoBean
import com.ixtanex.kangarooread.member.entity.UserPostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import org.greenrobot.eventbus.EventBus

/**
 * The list passed in becomes the adapter's data, and click handlers read items from it by
 * position, so each item's type must be one of the registered constants for a matching layout to
 * exist.
 */
class UserHomeDayAdapter(list: List<UserPostBean>) : BaseMultiItemQuickAdapter<UserPostBean, BaseViewHolder>(list) {

    init {
        // Each type constant maps to its own layout, and convert switches on the same constants,
        // so a new type needs both a layout here and a branch in convert.
        addItemType(UserPostBean.TYPE_GDD_READ_RECORD, R.layout.item_user_home_read_record)
        addItemType(UserPostBean.TYPE_GDD_RECORD_COMPLETE, R.layout.item_user_home_record_complete)
        addItemType(UserPostBean.TYPE_CLOCK_IN_RECORD, R.layout.item_user_home_clock_in_record)
        addItemType(UserPostBean.TYPE_CLOCK_IN_TIMER, R.layout.item_user_home_clock_in_timer)
        addItemType(UserPostBean.TYPE_BAG_RECORDS, R.layout.item_user_home_bag_records)
        addItemType(UserPostBean.TYPE_POSTS, R.layout.item_user_home_post)

        /**
         * 点击子项
         */
        setOnItemClickListener { adapter, view, position ->
            val data = adapter?.data?.get(position) as UserPostBean
            // Bag record items do nothing on tap; every other type opens the detail screen with
            // the post id passed as a string.
            if (data.type != UserPostBean.TYPE_BAG_RECORDS) {
                IntentHelper.showTalkDetailActivity(mContext, data.id.toString())
            }
        }
        /**
         * 点击子项 子控件
         */
        setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // The mood icon is bound with a click listener in every branch of convert, so this
                // case can fire for any item type.
                R.id.iv_mood -> {
                    val data = adapter?.data?.get(position) as UserPostBean
                    // The owner can always open the mood screen, with the flag telling it whether
                    // a mood already exists; for example, an empty moodUrl passes false. Other
                    // users can open it only when a mood is set, and always with true.
                    if (data.isUserSelf) {
                        if (data.moodUrl.isNotEmpty()) {
                            IntentHelper.showSetMoodActivity(mContext, true, data.id, data.type)
                        } else {
                            IntentHelper.showSetMoodActivity(mContext, false, data.id, data.type)
                        }
                    } else {
                        if (data.moodUrl.isNotEmpty()) {
                            IntentHelper.showSetMoodActivity(mContext, true, data.id, data.type)
                        }
                    }
                }
                // Only the post's own user gets the delete dialog; for others the tap does
                // nothing, and convert shows this button only on TYPE_POSTS items owned by the
                // user.
                R.id.iv_more -> {
                    val data = adapter?.data?.get(position) as UserPostBean
                    if (data.isUserSelf) {
                        val dialogContent = DialogContent()
                        dialogContent.title = "是否删除？"
                        dialogContent.content = ""
                        dialogContent.cancel = "取消"
                        dialogContent.ok = "确认删除"
                        // Cancel does nothing, and only OK starts the delete request, using the id
                        // and type captured from the tapped item.
                        val dialogFragment = CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickCancel() {
                            }

                            override fun onClickOk() {
                                deleteMyPost(data.id, data.type)
                            }
                        })
                        // The cast requires the adapter's context to be a BaseActivity, whose
                        // fragment manager hosts the dialog.
                        dialogFragment.show((mContext as BaseActivity).supportFragmentManager, "CommonDialogFragment")
                    }
                }
            }
        }
    }

    /**
     * A null item leaves the view unbound, as does any type not listed in the when. In this
     * library, setGone takes a visibility flag: true shows the view and false sets it to GONE.
     */
    override fun convert(helper: BaseViewHolder, item: UserPostBean?) {
        item?.let {
            when (helper.itemViewType) {
                UserPostBean.TYPE_GDD_READ_RECORD -> {
                    if (item.imageList.isNotEmpty()) {
                        // The first entry is read as a String URL. When the list is empty the
                        // image is cleared, so a recycled view does not keep its previous image.
                        helper.getView<SimpleDraweeView>(R.id.iv_circle_image).setImageURI(item.imageList[0] as String)
                    } else {
                        helper.getView<SimpleDraweeView>(R.id.iv_circle_image).setImageURI(null as String?)
                    }
                    helper.getView<SimpleDraweeView>(R.id.iv_mood).setImageURI(item.iconStr)
                    // The visit count appears only from the second read on: readCount 1 hides it,
                    // and 3 shows "第3次".
                    helper.setText(R.id.tv_record_num, "第${item.readCount}次")
                            .setGone(R.id.tv_record_num, item.readCount > 1)
                            .setText(R.id.tv_talk_title, item.title)
                            .setText(R.id.tv_talk_desc, item.content)
                            .setGone(R.id.tv_fluency_picker, item.accompanyDuration > 0)
                            .setText(R.id.tv_fluency_picker, "阅读了${item.accompanyDuration}分钟")
                            .setText(R.id.tv_talk_time, "${item.authorIdentity}，${DateUtils.getDate2String(item.createTime, "MM-dd HH:mm")}")
                            .setGone(R.id.tv_favorite_list, item.likeList.isNotEmpty())
                            .setText(R.id.tv_favorite_list, item.likeStr)
                            .setGone(R.id.ll_reply_layout, item.replyContent.isNotEmpty())
                            .setText(R.id.tv_reply_name, item.replyName)
                            .setText(R.id.tv_reply_content, item.replyContent)
                            .setGone(R.id.reply_line, item.replyContent.isNotEmpty() && item.likeList.isNotEmpty())
                            .setGone(R.id.ll_collect_info, item.replyContent.isNotEmpty() || item.likeList.isNotEmpty())
                            .setGone(R.id.iv_more, false)
                            .addOnClickListener(R.id.iv_mood)
                            .addOnClickListener(R.id.iv_more)
                }
                // This branch is the read record layout without the count, description and
                // duration lines. The image is cleared when the list is empty, as in the branch
                // above.
                UserPostBean.TYPE_GDD_RECORD_COMPLETE -> {
                    if (item.imageList.isNotEmpty()) {
                        helper.getView<SimpleDraweeView>(R.id.iv_circle_image).setImageURI(item.imageList[0] as String)
                    } else {
                        helper.getView<SimpleDraweeView>(R.id.iv_circle_image).setImageURI(null as String?)
                    }
                    helper.getView<SimpleDraweeView>(R.id.iv_mood).setImageURI(item.iconStr)
                    helper.setText(R.id.tv_talk_title, item.title)
                            .setText(R.id.tv_talk_time, "${item.authorIdentity}，${DateUtils.getDate2String(item.createTime, "MM-dd HH:mm")}")
                            .setGone(R.id.tv_favorite_list, item.likeList.isNotEmpty())
                            .setText(R.id.tv_favorite_list, item.likeStr)
                            .setGone(R.id.ll_reply_layout, item.replyContent.isNotEmpty())
                            .setText(R.id.tv_reply_name, item.replyName)
                            .setText(R.id.tv_reply_content, item.replyContent)
                            .setGone(R.id.reply_line, item.replyContent.isNotEmpty() && item.likeList.isNotEmpty())
                            .setGone(R.id.ll_collect_info, item.replyContent.isNotEmpty() || item.likeList.isNotEmpty())
                            .setGone(R.id.iv_more, false)
                            .addOnClickListener(R.id.iv_mood)
                            .addOnClickListener(R.id.iv_more)
                }
                // Clock-in records have no image view to bind, so only the icon, duration and
                // feedback views are set.
                UserPostBean.TYPE_CLOCK_IN_RECORD -> {
                    helper.getView<SimpleDraweeView>(R.id.iv_mood).setImageURI(item.iconStr)
                    helper.setText(R.id.tv_talk_title, item.title)
                            .setGone(R.id.tv_fluency_picker, item.accompanyDuration > 0)
                            .setText(R.id.tv_fluency_picker, "阅读了${item.accompanyDuration}分钟")
                            .setText(R.id.tv_talk_time, "${item.authorIdentity}，${DateUtils.getDate2String(item.createTime, "MM-dd HH:mm")}")
                            .setGone(R.id.tv_favorite_list, item.likeList.isNotEmpty())
                            .setText(R.id.tv_favorite_list, item.likeStr)
                            .setGone(R.id.ll_reply_layout, item.replyContent.isNotEmpty())
                            .setText(R.id.tv_reply_name, item.replyName)
                            .setText(R.id.tv_reply_content, item.replyContent)
                            .setGone(R.id.reply_line, item.replyContent.isNotEmpty() && item.likeList.isNotEmpty())
                            .setGone(R.id.ll_collect_info, item.replyContent.isNotEmpty() || item.likeList.isNotEmpty())
                            .setGone(R.id.iv_more, false)
                            .addOnClickListener(R.id.iv_mood)
                            .addOnClickListener(R.id.iv_more)
                }
                // This branch binds the same views in the same way as the clock-in record branch,
                // but into its own layout.
                UserPostBean.TYPE_CLOCK_IN_TIMER -> {
                    helper.getView<SimpleDraweeView>(R.id.iv_mood).setImageURI(item.iconStr)
                    helper.setText(R.id.tv_talk_title, item.title)
                            .setGone(R.id.tv_fluency_picker, item.accompanyDuration > 0)
                            .setText(R.id.tv_fluency_picker, "阅读了${item.accompanyDuration}分钟")
                            .setText(R.id.tv_talk_time, "${item.authorIdentity}，${DateUtils.getDate2String(item.createTime, "MM-dd HH:mm")}")
                            .setGone(R.id.tv_favorite_list, item.likeList.isNotEmpty())
                            .setText(R.id.tv_favorite_list, item.likeStr)
                            .setGone(R.id.ll_reply_layout, item.replyContent.isNotEmpty())
                            .setText(R.id.tv_reply_name, item.replyName)
                            .setText(R.id.tv_reply_content, item.replyContent)
                            .setGone(R.id.reply_line, item.replyContent.isNotEmpty() && item.likeList.isNotEmpty())
                            .setGone(R.id.ll_collect_info, item.replyContent.isNotEmpty() || item.likeList.isNotEmpty())
                            .setGone(R.id.iv_more, false)
                            .addOnClickListener(R.id.iv_mood)
                            .addOnClickListener(R.id.iv_more)
                }
                // Bag records show only image, icon, title and time; they have no like or reply
                // views, and tapping the item is ignored by the item click listener.
                UserPostBean.TYPE_BAG_RECORDS -> {
                    if (item.imageList.isNotEmpty()) {
                        helper.getView<SimpleDraweeView>(R.id.iv_circle_image).setImageURI(item.imageList[0] as String)
                    } else {
                        helper.getView<SimpleDraweeView>(R.id.iv_circle_image).setImageURI(null as String?)
                    }
                    helper.getView<SimpleDraweeView>(R.id.iv_mood).setImageURI(item.iconStr)
                    helper.setText(R.id.tv_talk_title, item.title)
                            .setText(R.id.tv_talk_time, "${item.authorIdentity}，${DateUtils.getDate2String(item.createTime, "MM-dd HH:mm")}")
                            .setGone(R.id.iv_more, false)
                            .addOnClickListener(R.id.iv_mood)
                            .addOnClickListener(R.id.iv_more)
                }
                // This is the only type where the more button can appear, and only when isUserSelf
                // is true.
                UserPostBean.TYPE_POSTS -> {
                    helper.getView<SimpleDraweeView>(R.id.iv_mood).setImageURI(item.iconStr)

                    // The cover is set only when a video exists; otherwise the video layout is
                    // hidden below, so an old cover left on a recycled view is not visible.
                    if (item.videoList.isNotEmpty()) {
                        helper.getView<SimpleDraweeView>(R.id.sd_video_cover).setImageURI((item.videoList[0] as VideoBean).coverUrl)
                    }
                    helper.setText(R.id.tv_post_title, item.title)
                            .setText(R.id.tv_post_content, item.content)
                            .setGone(R.id.fl_video_layout, item.videoList.isNotEmpty())
                            .setGone(R.id.rv_photos_layout, item.imageList.isNotEmpty())
                            .setGone(R.id.tv_audio_duration, item.audioList.isNotEmpty())
                            .setGone(R.id.tv_fluency_picker, item.audioList.isNotEmpty() && (item.audioList[0] as AudioBean).duration > 0)
                            .setText(R.id.tv_fluency_picker, if (item.audioList.isNotEmpty() && (item.audioList[0] as AudioBean).duration > 0) {
                                // The first audio clip's duration is formatted by
                                // AppUtil.parseOrderCancelTime.
                                AppUtil.parseOrderCancelTime((item.audioList[0] as AudioBean).duration)
                            } else {
                                ""
                            })
                            .setGone(R.id.tv_favorite_list, item.likeList.isNotEmpty())
                            .setText(R.id.tv_favorite_list, item.likeStr)
                            .setGone(R.id.ll_reply_layout, item.replyContent.isNotEmpty())
                            .setText(R.id.tv_reply_name, item.replyName)
                            .setText(R.id.tv_talk_time, "${item.authorIdentity}，${DateUtils.getDate2String(item.createTime, "MM-dd HH:mm")}")
                            .setText(R.id.tv_reply_content, item.replyContent)
                            .setGone(R.id.reply_line, item.replyContent.isNotEmpty() && item.likeList.isNotEmpty())
                            .setGone(R.id.ll_collect_info, item.replyContent.isNotEmpty() || item.likeList.isNotEmpty())
                            .setGone(R.id.iv_more, item.isUserSelf)
                            .addOnClickListener(R.id.iv_mood)
                            .addOnClickListener(R.id.iv_more)

                    // The photo grid sits inside a row of the outer list and must not take its
                    // scrolling or its taps.
                    val recyclerView = helper.getView<RecyclerView>(R.id.rv_photos_layout)
                    recyclerView.isNestedScrollingEnabled = false
                    // Touches on the grid are also fed to the row view so the item click still
                    // fires. Returning false lets the grid handle the event as usual.
                    recyclerView.setOnTouchListener { _, event ->
                        helper.itemView.onTouchEvent(event)
                        false
                    }
                    // Views are recycled, so the layout manager and spacing are set up only the
                    // first time. Adding the decoration on every bind would stack the spacing.
                    if (recyclerView.layoutManager == null) {
                        recyclerView.layoutManager = GridLayoutManager(mContext, 3)
                    }
                    if (recyclerView.itemDecorationCount == 0) {
                        // The grid uses 3 columns with 10dp gaps, converted to pixels.
                        recyclerView.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10f), 3, false))
                    }

                    // At most three images are shown: a post with 5 images shows the first 3. A
                    // new adapter is made on each bind, so a recycled grid never keeps the
                    // previous post's photos.
                    recyclerView.adapter = GridImageAdapter(item.imageList.take(3).toMutableList())
                }
                else -> {}
            }
        }
    }

    /**
     * Deletes one of the user's posts on the server, and is called only from the delete dialog's
     * OK button.
     */
    fun deleteMyPost(postId: Int, type: Int) {
        // Without a context there is no activity for the request, so nothing is sent.
        if (mContext == null) {
            return
        }
        // The post id is passed as the single string argument in the array. The context must be a
        // BaseActivity for this cast to succeed.
        RequestHelper.doBaseRequest(mContext as BaseActivity, 3, null, arrayOf(postId.toString()), Urls.DELETE_MY_POST, object : RequestHelper.OnDataBack<Boolean> {
            // Success does not touch this adapter's data; the item disappears only if a subscriber
            // to the notice removes it.
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                AppUtil.showShort("删除成功")
                // The notice carries an empty string, the post id and the post type, so
                // subscribers can tell which record was deleted.
                EventBus.getDefault().post(EventBusNotice.SyncUserHomeDeletePost("", postId, type))
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // A failure with no status shows nothing; otherwise the server's message is shown.
                resultStatus?.let {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }
}
