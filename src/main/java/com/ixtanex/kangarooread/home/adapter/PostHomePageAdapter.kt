/*
 * Binds PostBean posts into item_post_home_page rows and turns taps on those rows into screen
 * navigation or network requests. The constructor's source value chooses which controls show: 5 to
 * 8 turn on the circle controls (role badge, more menu, top and perfect marks, reply preview), 9
 * turns on the excellent-homework button, and 11 hides the divider on the last row. Listeners set
 * in init pass taps to private methods that send RequestHelper.doBaseRequest calls. Most success
 * callbacks post an EventBus notice and leave data unchanged. replyLike instead edits its row and
 * redraws it through convertPayloads. The homework button ignores taps until setGoodHomeworkCount
 * has been called.
 */
package com.ixtanex.kangarooread.home.adapter

import android.graphics.Color
import android.net.Uri
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.ixtanex.kangarooread.utils.popup.CircleManagerPopup
import org.greenrobot.eventbus.EventBus

/**
 * source is read during binding and click handling and never changes after construction. Every
 * request method casts mContext to BaseActivity, so the adapter must be attached inside a
 * BaseActivity.
 */
class PostHomePageAdapter(val source: Int) :
    CommonAdapter<PostBean>(R.layout.item_post_home_page, ArrayList()) {

    /**
     * -1 means no count has been supplied. While it stays -1, taps on the excellent-homework
     * button are dropped. The value is also written into the confirmation dialog text.
     */
    private var goodHomeworkCount = -1

    /**
     * True for source 5, 6, 7 or 8. It is computed once on first use, which is enough because
     * source is a val.
     */
    private val isCircleType by lazy {
        (source == 5 || source == 6 || source == 7 || source == 8)
    }

    /**
     * Both listeners are registered once per adapter instance. Every row's clicks go through them.
     */
    init {
        // Whole-row taps open a detail screen chosen by bean.type, with position used directly as
        // an index into data. Types 1, 3, 4 and 5 open the talk detail by post id. Type 2 opens
        // the topic detail. Any other type does nothing.
        setOnItemClickListener { _, _, position ->
            val bean = data[position]
            // Rows with status 2 do not open on a row tap.
            if (bean.status == 2) return@setOnItemClickListener
            if (bean.type == 1) {
                IntentHelper.showTalkDetailActivity(mContext, "${bean.id}")
            } else if (bean.type == 2) {
                // Topic posts pass the topic id as the screen key and the post id as a separate
                // argument.
                IntentHelper.showTopicDetailActivity(mContext, "${bean.topic.topicId}", bean.id)
            } else if (bean.type == 3)
                IntentHelper.showTalkDetailActivity(mContext, "${bean.id}")
            else if (bean.type == 4)
                IntentHelper.showTalkDetailActivity(mContext, "${bean.id}")
            else if (bean.type == 5)
                IntentHelper.showTalkDetailActivity(mContext, "${bean.id}")
        }
        // Only views registered through addOnClickListener in convert reach this listener. A
        // logged-out user is sent to the login screen whichever child view was tapped.
        setOnItemChildClickListener { adapter, view, position ->
            if (BaseApplication.getInstance().isLogin()) {
                when (view.id) {
                    R.id.btn_submit_excellent_homework -> {
                        // Acts only for source 9, and only after setGoodHomeworkCount has supplied
                        // a count.
                        if (source != 9 || goodHomeworkCount == -1) return@setOnItemChildClickListener
                        showSubmitExcellentHomeworkDialog(data[position].id)
                    }
                    R.id.tv_like_count -> {
                        // For status 4 the reply-like request goes out first. The type switch
                        // below still runs afterwards for the same tap.
                        if (data[position].status == 4) {
                            replyLike(position)
                        }
                        when {
                            data[position].type == 1 -> {
                                postLike("${data[position].id}", 1)
                            }
                            data[position].type == 2 -> {
                                topicLike(data[position])
                            }
                            data[position].type == 3 -> {
                                postLike("${data[position].id}", 3)
                            }
                            data[position].type == 4 -> {
                                postLike("${data[position].id}", 4)
                            }
                            data[position].type == 5 ->
                                postLike("${data[position].id}", 5)
                        }
                    }
                    // Only opens a confirmation dialog. The request is sent from the dialog's OK
                    // button.
                    R.id.iv_delete -> {
                        deletePost(position)
                    }
                    R.id.iv_more -> {
                        val bean = data[position]
                        val userRole = bean.userRole
                        // Source 8 reads circleTopicTop, and other sources read circleTop. The
                        // same test below picks topicTopPost or topPost, so the flag shown and the
                        // flag toggled match.
                        val isTop =
                            if (source == 8) bean.circleTopicTop else bean.circleTop
                        val excellent = bean.excellent
                        // The popup reports a menu index. 0 toggles top, 1 toggles excellent, 2
                        // starts delete, and any other index is ignored. The flags sent are the
                        // ones bean held when the menu was opened.
                        val listener = object : com.ixtanex.kangarooread.utils.OnItemClickListener {
                            override fun OnItemClick(pos: Int) {
                                when (pos) {
                                    0 -> {
                                        if (source == 8) {
                                            topicTopPost(bean.id, bean.circleTopicTop)
                                        } else {
                                            topPost(bean.id, bean.circleTop)
                                        }
                                    }
                                    1 -> {
                                        perfectPost(bean.id, bean.excellent)
                                    }
                                    2 -> {
                                        deletePost(position)
                                    }
                                }
                            }

                        }
                        // The popup is given the viewer's role and the current top and excellent
                        // flags, together with the listener above.
                        CircleManagerPopup(
                            mContext,
                            userRole,
                            isTop,
                            excellent, listener
                        ).showPopupWindow()
                    }
                    R.id.ll_circle_title -> {
                        val bean = data[position]
                        // Opens the circle the post belongs to, using bean.circleId.
                        IntentHelper.showCircleDetailActivity(mContext, bean.circleId)
                    }
                    R.id.iv_avatar -> {
                        val bean = data[position]
                        // Opens the author's home page by userId.
                        IntentHelper.showUserHomeV2Activity(mContext, bean.userId)
                    }
                }
            } else {
                IntentHelper.showLoginActivity(mContext)
            }
        }
    }

    /**
     * Binds one post to a recycled row. A null item binds nothing, so the row keeps whatever it
     * showed before. In BaseViewHolder, setGone shows a view when its flag is true and sets it
     * GONE otherwise. Because rows are reused, nearly every optional view gets an explicit flag on
     * each call, so it does not carry over from the previous post.
     */
    override fun convert(helper: BaseViewHolder, item: PostBean?) {
        if (item != null) {
            // An empty avatar URL shows a placeholder resource. Otherwise the image is loaded
            // resized to 50dp square.
            if (item.accountAvatar.isEmpty()) {
                helper.getView<SimpleDraweeView>(R.id.iv_avatar)
                    .setActualImageResource(R.mipmap.no_data)
            } else {
                val uri = Uri.parse(item.accountAvatar)
                showResizeImg(uri, helper.getView(R.id.iv_avatar), ConvertUtils.dp2px(50f), ConvertUtils.dp2px(50f))
            }
            // Only the first video's cover is loaded, at 150×200dp. The video frame is hidden
            // further down when the list is empty.
            if (item.videoList.isNotEmpty()) {
                val uri = Uri.parse(item.videoList[0].coverUrl)
                showResizeImg(uri, helper.getView(R.id.iv_avatar_me), ConvertUtils.dp2px(150f), ConvertUtils.dp2px(200f))
            }
            // The like view's selected state follows myLiked. convertPayloads sets the same state
            // on partial redraws.
            helper.getView<View>(R.id.tv_like_count).isSelected = item.myLiked
            // Collects whichever of the manager and writer descriptions are non-empty.
            val descList = mutableListOf<String>()
            if (item.managerDes.isNotEmpty()) {
                descList.add(item.managerDes)
            }
            if (item.writerDes.isNotEmpty()) {
                descList.add(item.writerDes)
            }
            var circleRoleDes = ""
            // Joins the collected parts with " · ". For example, "A" and "B" give "A · B", and a
            // single part stays as it is. When both are empty the string is "" and its view is
            // hidden below.
            descList.forEach {
                circleRoleDes += if (it != descList[0]) {
                    " · $it"
                } else {
                    it
                }
            }
            // A logged-out viewer gets 0, which is compared with item.accountId to decide whether
            // the more button shows.
            val uId = if (BaseApplication.getInstance().isLogin()) BaseApplication.getInstance().user_2.accountVo.id else 0
            var books = ""
            // Wraps each book title in 《》 and puts 、 after every title except the last. For
            // example, titles A and B give 《A》、《B》. An empty list gives "", so the label shows
            // only its fixed prefix.
            item.bookList.forEach {
                books += if (it == item.bookList[item.bookList.size - 1]) {
                    "《${it.title}》"
                } else {
                    "《${it.title}》、"
                }
            }
            // Titles are wrapped in quote marks for every type except 1, 3, 4 and 5, for example
            // type 2. Like and comment counts go through AppUtil.formatNum. The audio duration is
            // multiplied by 1000 before AppUtil.parseVideoTime. The circle title bar shows only
            // when source is not 3, the adapter is not circle type and circleTitle is non-empty.
            // Views given addOnClickListener here are the ones the child-click listener in init
            // receives. iv_more is registered separately in the circle branch.
            helper
                .setText(R.id.account_name, item.accountNickname)
                .setText(
                    R.id.title, if (item.type != 1 && item.type != 3
                        && item.type != 4 && item.type != 5
                    )
                        "“" + item.title + "”" else item.title
                )
                .setText(R.id.content, item.content)
                .setGone(R.id.rv_home, item.imageList.size > 0)
                .setGone(R.id.ll_read_book, false)
                .setGone(R.id.ll_topic, item.topic.topicId != 0)
                .setGone(R.id.ll_study, false)
                .setGone(R.id.tv_me_tag, item.ownPost)
                .setGone(R.id.iv_delete, item.ownPost)
                .setText(R.id.tv_study_title, item.subClassTitle)
                .setText(R.id.tv_me_time, item.time)
                .setText(R.id.tv_like_count, AppUtil.formatNum(item.likeCount.toString(), false))
                .setText(R.id.tv_comment_count, AppUtil.formatNum(item.replyCount.toString(), false))
                .setText(R.id.tv_topic_title, item.topic.title)
                .setText(R.id.tv_books, "正在读：$books")
                .addOnClickListener(R.id.tv_like_count)
                .addOnClickListener(R.id.iv_delete)
                .setGone(R.id.fl_video, item.videoList.isNotEmpty())
                .setGone(R.id.rl_audio, item.audioList.isNotEmpty())
                .setText(
                    R.id.tv_video_duration, if (item.audioList.isNotEmpty())
                        AppUtil.parseVideoTime(item.audioList[0].duration * 1000) else ""
                )
                .setGone(R.id.tv_circle_role_title, circleRoleDes.isNotEmpty())
                .setText(R.id.tv_circle_role_title, circleRoleDes)
                .setGone(
                    R.id.ll_circle_title,
                    source != 3 && !isCircleType && item.circleTitle.isNotEmpty()
                )
                .setText(R.id.tv_circle_title, item.circleTitle)
                .setGone(R.id.iv_excellent_homework, item.isExcellent)
                .addOnClickListener(R.id.iv_avatar)
                .addOnClickListener(R.id.ll_circle_title)
                .addOnClickListener(R.id.btn_submit_excellent_homework)
            // Hides the divider on the last data row for source 11. adapterPosition counts header
            // rows, so headerLayoutCount is subtracted first. For example, with one header and
            // five posts, the last post has adapterPosition 5, and 5 - 1 = 4 equals size - 1, so
            // the line is hidden.
            if (source == 11) {
                helper.setGone(
                    R.id.bottom_line,
                    helper.adapterPosition - headerLayoutCount != data.size - 1
                )
            }
            // The homework button shows only for source 9 posts that are not yet excellent. Every
            // other source hides it explicitly, because rows are recycled.
            if (source == 9) {
                helper.setGone(R.id.btn_submit_excellent_homework, !item.isExcellent)
            } else {
                helper.setGone(R.id.btn_submit_excellent_homework, false)
            }
            // Outside the circle sources, every circle control is hidden on each bind.
            if (!isCircleType) {
                helper.setGone(R.id.tv_role_title, false)
                    .setGone(R.id.iv_more, false)
                    .setGone(R.id.iv_perfect, false)
                    .setGone(R.id.iv_top, false)
                    .setGone(R.id.ll_reply_layout, false)
            } else {
                // Role 1 gets a fixed label, role 3 its own circleRoleTitle, and any other role an
                // empty label. The badge is hidden for other roles in the chain below.
                val roleTitle = when {
                    item.circleRole == 1 -> {
                        "圈主"
                    }
                    item.circleRole == 3 -> {
                        item.circleRoleTitle
                    }
                    else -> {
                        ""
                    }
                }
                // For roles other than 1 and 3 the resource is 0. View.setBackgroundResource
                // treats 0 as removing the background.
                val bgRes = when {
                    item.circleRole == 1 -> {
                        R.drawable.bg_ffae06_2dp
                    }
                    item.circleRole == 3 -> {
                        R.drawable.bg_ff9aa2_2dp
                    }
                    else -> {
                        0
                    }
                }
                helper.setText(R.id.tv_role_title, roleTitle)
                    .setGone(
                        R.id.tv_role_title,
                        item.circleRole == 1 || item.circleRole == 3
                    ).setBackgroundRes(
                        R.id.tv_role_title,
                        bgRes
                    )
                    .addOnClickListener(R.id.iv_more)
                    .setGone(R.id.ll_reply_layout, item.replyList.isNotEmpty())
                // The more button shows for viewers whose userRole is 1 or 3, and for the post's
                // author (accountId equals uId). For any other viewer it is hidden.
                when {
                    item.userRole == 1 || item.userRole == 3 -> {
                        helper.setGone(R.id.iv_more, true)
                    }
                    item.accountId == uId -> {
                        helper.setGone(R.id.iv_more, true)
                    }
                    else -> {
                        helper.setGone(R.id.iv_more, false)
                    }
                }
                // The preview shows the total replyCount but only the first reply.
                if (item.replyList.isNotEmpty()) {
                    val replyCount = "共${item.replyCount}条评论"
                    helper.setText(R.id.tv_reply_count, replyCount)
                    // A role 1 replier gets a fixed tag in parentheses, and a role 3 replier gets
                    // their own circleTitle. Anyone else gets just the nickname and a colon.
                    val replyNickName = if (item.replyList[0].circleRole == 1) {
                        "${item.replyList[0].accountNickname}（圈主）："
                    } else if (item.replyList[0].circleRole == 3) {
                        "${item.replyList[0].accountNickname}（${item.replyList[0].circleTitle}）："
                    } else {
                        "${item.replyList[0].accountNickname}："
                    }
                    // Builds one span: the nickname part in bold dark grey, then the reply content
                    // in a lighter grey.
                    SpanUtils.with(helper.getView<TextView>(R.id.tv_reply_nickname))
                        .append(replyNickName).setBold().setForegroundColor(Color.parseColor("#333333"))
                        .append(item.replyList[0].content).setForegroundColor(Color.parseColor("#666666"))
                        .create()
                }
                // Source 5 uses circleTop and source 8 uses circleTopicTop. In both, the perfect
                // mark shows only when the post is not topped, so at most one mark appears.
                // Sources 6 and 7 never show the top mark.
                when (source) {
                    5 -> {
                        helper.setGone(R.id.iv_top, item.circleTop)
                            .setGone(
                                R.id.iv_perfect,
                                item.excellent && !item.circleTop
                            )
                    }
                    6, 7 -> {
                        helper.setGone(R.id.iv_perfect, item.excellent)
                            .setGone(R.id.iv_top, false)
                    }
                    8 -> {
                        helper.setGone(R.id.iv_top, item.circleTopicTop)
                            .setGone(
                                R.id.iv_perfect,
                                item.excellent && !item.circleTopicTop
                            )
                    }
                }
            }
            // Replaces the plain content set earlier with a span: the topic name with a leading #
            // and a trailing space in orange, then the content in dark grey.
            if (item.topicName.isNotEmpty()) {
                val topicName = "#${item.topicName} "
                SpanUtils.with(helper.getView<TextView>(R.id.content))
                    .append(topicName).setForegroundColor(Color.parseColor("#FFAE06"))
                    .append(item.content).setForegroundColor(Color.parseColor("#333333"))
                    .create()
            }
            // The inner grid shows the post's images three per row.
            val homeRv = helper.getView<RecyclerView>(R.id.rv_home)
            if (item.imageList.size > 0) {
                // The layout manager and the decoration are added only once per recycled
                // RecyclerView. Adding the decoration on every bind would stack the spacing. The
                // adapter, however, is replaced on every bind.
                if (helper.getView<RecyclerView>(R.id.rv_home).layoutManager == null) {
                    homeRv.layoutManager = GridLayoutManager(mContext, 3)
                }
                if (helper.getView<RecyclerView>(R.id.rv_home).itemDecorationCount == 0) {
                    homeRv.addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(10f), 3, false))
                }
                // Turns off nested scrolling, so the inner grid does not scroll in step with the
                // outer list.
                homeRv.isNestedScrollingEnabled = false
                homeRv.adapter =
                    object : CommonAdapter<String>(R.layout.item_post_homepage_image_v2, item.maxImageList) {
                        override fun convert(helper: BaseViewHolder, data: String?) {
                            helper.getView<SimpleDraweeView>(R.id.image).setImageURI(data)
                            // the third cell shows how many more images there are
                            helper.setGone(R.id.tv_pictures_more, helper.layoutPosition == 2 && item.imageList.size > 3)
                                .setText(R.id.tv_pictures_more, "+${item.imageList.size - 3}")
                                .addOnClickListener(R.id.image)
                        }
                    }
                // pass touches on to the item view so the whole post stays clickable
                homeRv.setOnTouchListener { _, event ->
                    helper.itemView.onTouchEvent(event)
                    // Returning false lets the inner RecyclerView still handle the touch itself,
                    // so image taps reach its child-click listener as well as the row.
                    false
                }
                (helper.getView<RecyclerView>(R.id.rv_home).adapter as CommonAdapter<*>).setOnItemChildClickListener { _, _, position ->
                    IntentHelper.showImagePreviewActivity(mContext, item.imageList, position)
                }
            }
        }
    }

    /**
     * Runs when notifyItemChanged is called with a payload, as replyLike does. Only the like state
     * and count are updated, and the images and texts are left as they are. An empty payload list
     * or a null item does nothing.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: PostBean?, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty() && item != null) {
            helper.getView<TextView>(R.id.tv_like_count).isSelected = item.myLiked
            helper.setText(R.id.tv_like_count, item.likeCount.toString())
        }
    }

    /**
     * Must be called before the source 9 homework button will react. The count also appears in the
     * dialog text.
     */
    fun setGoodHomeworkCount(count: Int) {
        this.goodHomeworkCount = count
    }

    /**
     * Sends postId in the parameter map. On success it only posts RefreshExcellentPost and does
     * not change data. A failure shows the server message, or nothing when the status is null.
     */
    private fun submitExcellentHomework(postId: Int) {
        if (mContext == null) return
        val params = ArrayMap<String, Any>()
        params["postId"] = postId
        RequestHelper.doBaseRequest(
            mContext as BaseActivity,
            0,
            params,
            null,
            Urls.SUBMIT_EXCELLENT_POST,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    EventBus.getDefault().post(
                        EventBusNotice.RefreshExcellentPost(
                            "", postId
                        )
                    )
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Confirmation dialog with start-aligned text. goodHomeworkCount is interpolated into the
     * second line. OK submits postId, and Cancel does nothing.
     */
    private fun showSubmitExcellentHomeworkDialog(postId: Int) {
        val bean = DialogContent()
        bean.title = ""
        bean.content = "· 该作业将被标记为“优秀作业”，展示在课程“往期精彩”中，管理员评估后排序。\n" +
                "·  每位助教每期最多评${goodHomeworkCount}份优秀作业。"
        bean.cancel = "暂不评优"
        bean.ok = "确认评优"
        bean.gravity = Gravity.START
        CommonDialogFragment.newInstance(bean).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                submitExcellentHomework(postId)
            }

            override fun onClickCancel() {}
        }).show((mContext as BaseActivity).supportFragmentManager, CommonDialogFragment::class.java.simpleName)
    }

    /**
     * position is captured when the dialog opens, but data is read only when OK is pressed. It
     * therefore indexes whatever row is at that position at that moment. Types 1, 3, 4 and 5 send
     * deleteMyPost with the row's id and its type. Type 2 sends no request.
     */
    private fun deletePost(position: Int) {
        val commonDialogBean = DialogContent()
        commonDialogBean.title = "确认删除此条记录？"
        commonDialogBean.content = ""
        commonDialogBean.cancel = "再想想"
        commonDialogBean.ok = "确认删除"
        CommonDialogFragment.newInstance(commonDialogBean).setOnEnterListener(object :
            CommonDialogFragment.OnEnterListener {

            override fun onClickOk() {
                when {
                    data[position].type == 1 -> {
                        deleteMyPost(data[position].id, data[position].type)
                    }
                    data[position].type == 2 -> {
                    }
                    data[position].type == 3 -> {
                        deleteMyPost(data[position].id, 3)
                    }
                    data[position].type == 4 -> {
                        deleteMyPost(data[position].id, data[position].type)
                    }
                    data[position].type == 5 ->
                        deleteMyPost(data[position].id, data[position].type)
                }
            }

            override fun onClickCancel() {
            }
        })
            .show(
                (mContext as BaseActivity).supportFragmentManager,
                CommonDialogFragment::class.java.simpleName
            )
    }

    /**
     * Status 2 posts send topicReplyId instead of the post id. The string is parsed back to Int
     * for the events.
     */
    private fun topicLike(bean: PostBean) {
        if (mContext == null) return
        val id = if (bean.status == 2) {
            "${bean.topicReplyId}"
        } else {
            "${bean.id}"
        }
        RequestHelper.doBaseRequest(
            mContext as BaseActivity,
            0,
            null,
            arrayOf(id),
            Urls.TOPIC_LIKE,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    // A null result posts no event, even though the request itself succeeded.
                    if (pData != null) {
                        EventBus.getDefault().post(
                            EventBusNotice.SyncLikes(
                                "",
                                id.toInt(), 2
                            )
                        )
                        // Status 2 also posts SyncMyReplyLikes with the same id, besides SyncLikes
                        // with type 2.
                        if (bean.status == 2) {
                            EventBus.getDefault().post(
                                EventBusNotice.SyncMyReplyLikes(
                                    "",
                                    id.toInt()
                                )
                            )
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * The id goes in the argument array rather than a body map. Callers build it from an Int, so
     * id.toInt() in the callback parses back to the same number. SyncLikes carries the type
     * unchanged.
     */
    private fun postLike(id: String, type: Int) {
        if (mContext == null) return
        RequestHelper.doBaseRequest(
            mContext as BaseActivity,
            0,
            null,
            arrayOf(id),
            Urls.POST_LIKE,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        EventBus.getDefault().post(
                            EventBusNotice.SyncLikes(
                                "",
                                id.toInt(), type
                            )
                        )
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * position is captured at tap time, and the response updates whatever row is at that index
     * when it arrives.
     */
    private fun replyLike(
        position: Int
    ) {
        if (mContext == null) return
        RequestHelper.doBaseRequest(
            mContext as BaseActivity,
            0,
            null,
            arrayOf("${data[position].id}"),
            Urls.POST_REPLY_LIKE,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        // Flips myLiked locally, then moves postReplyLikeCount the same way
                        // without going below 0. For example, a count of 0 after an unlike stays
                        // 0, and 2 after a like becomes 3.
                        data[position].myLiked = !data[position].myLiked
                        data[position].postReplyLikeCount = if (data[position].myLiked) {
                            data[position].postReplyLikeCount + 1
                        } else {
                            if (data[position].postReplyLikeCount > 0) {
                                data[position].postReplyLikeCount - 1
                            } else {
                                0
                            }
                        }
                        // Adds headerLayoutCount to convert a data index into an adapter position.
                        // The non-null "" payload sends the redraw to convertPayloads instead of a
                        // full convert.
                        notifyItemChanged(position + headerLayoutCount, "")
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Passes 3 as the second argument, where every other request here passes 0.
     */
    private fun deleteMyPost(
        postId: Int,
        type: Int
    ) {
        RequestHelper.doBaseRequest(
            mContext as BaseActivity,
            3,
            null,
            arrayOf("$postId"),
            Urls.DELETE_MY_POST,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    // On any success callback it shows a confirmation toast and posts
                    // SyncDeletePost with the id and type. The row is not removed from data here.
                    AppUtil.showShort("删除成功")
                    EventBus.getDefault().post(
                        EventBusNotice.SyncDeletePost(
                            "",
                            postId, type
                        )
                    )
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * isTop is the current state. A topped post sends type 2, and an untopped post sends type 1.
     * The event carries the new state, so isTop true gives type 2 and an event with false.
     */
    private fun topPost(postId: Int, isTop: Boolean) {
        val body = ArrayMap<String, Any>()
        body["postId"] = postId
        body["type"] = if (isTop) 2 else 1
        RequestHelper.doBaseRequest(
            mContext as BaseActivity,
            0,
            body,
            null,
            Urls.TOP_POST,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    EventBus.getDefault().post(EventBusNotice.TopPost("", postId, !isTop))
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Same as topPost but for the topic-level flag, with TopPostTopic as the success event.
     */
    private fun topicTopPost(postId: Int, isTop: Boolean) {
        val body = ArrayMap<String, Any>()
        body["postId"] = postId
        body["type"] = if (isTop) 2 else 1
        RequestHelper.doBaseRequest(
            mContext as BaseActivity,
            0,
            body,
            null,
            Urls.TOPIC_TOP_POST,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    EventBus.getDefault().post(EventBusNotice.TopPostTopic("", postId, !isTop))
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * isPerfect is the current state, giving type 2 to clear it and 1 to set it. PerfectPost
     * carries the flipped value.
     */
    private fun perfectPost(postId: Int, isPerfect: Boolean) {
        val body = ArrayMap<String, Any>()
        body["postId"] = postId
        body["type"] = if (isPerfect) 2 else 1
        RequestHelper.doBaseRequest(
            mContext as BaseActivity,
            0,
            body,
            null,
            Urls.GOODS_POST,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    EventBus.getDefault().post(EventBusNotice.PerfectPost("", postId, !isPerfect))
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }
}
