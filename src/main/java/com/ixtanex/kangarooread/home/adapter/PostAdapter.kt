/*
 * Binds a feed of posts and topics into list rows, and sends the like, delete and share actions
 * that the user triggers on those rows. PostAdapter fills each row in convert, and for rows with
 * images or books it nests a horizontal RecyclerView with its own adapter. Taps reach the click
 * listeners set in init: row taps open a detail screen, and child taps go to like, delete or share
 * handlers once the user is logged in. Like and delete results leave the adapter as EventBus
 * notices. The one exception is a status 4 row, whose like is updated in place and redrawn through
 * convertPayloads.
 */
package com.ixtanex.kangarooread.home.adapter

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.home.entity.BookBean
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnShareListener
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.mxy.fpshadowlayout.FpShadowLayout

import org.greenrobot.eventbus.EventBus

/**
 * Row fields switch on two codes. type 1 rows are posts and type 2 rows are topics. status 2, 3
 * and 4 each change which views are shown and which ids the requests use.
 */
class PostAdapter(val context: Activity, postList: MutableList<PostBean>) : CommonAdapter<PostBean>(R.layout.item_post, postList) {

    /**
     * Stays null until setOnShareListener is called. While it is null, tapping the share icon does
     * nothing.
     */
    private var onShareListener: OnShareListener? = null

    /**
     * Click listeners are attached once, when the adapter is built. They look up the row by
     * adapter position, so `data[position]` is read at the time of the click.
     */
    init {
        setOnItemClickListener { adapter, view, position ->
            val postBean = data[position] as PostBean
            // Rows with status 2 ignore row taps. For other rows, any type besides 1 or 2 also
            // does nothing.
            if (postBean.status != 2) {
                if (postBean.type == 1){
                    IntentHelper.showTalkDetailActivity(context, postBean.id.toString())
                }else if (postBean.type == 2){
                    // Topic rows pass both the topic's own id and the row id, so the detail screen
                    // gets the topic and this entry.
                    IntentHelper.showTopicDetailActivity(
                        context,
                        postBean.topic.topicId.toString(),
                        postBean.id
                    )
                }
            }
        }
        // Only views registered with addOnClickListener in convert (favorite count, delete, share)
        // reach this listener. Each of these is gated on the login flag.
        setOnItemChildClickListener { adapter, view, position ->
            if (BaseApplication.getInstance().isLogin) {
                when (view.id) {
                    // The share icon is visible only on status 2 rows (see convert), so only those
                    // rows can fire this case.
                    R.id.iv_share -> {
                        if (onShareListener != null) {
                            val postBean = data[position] as PostBean
                            onShareListener?.onShare(postBean)
                        }
                    }
                    // Deletion runs only after the user confirms in the dialog. Cancel does
                    // nothing.
                    R.id.iv_delete -> {
                        val content = DialogContent()
                        content.title = "确认删除此条说说？"
                        content.content = ""
                        content.cancel = "再想想"
                        content.ok = "确认删除"
                        val commonDialogFragment = CommonDialogFragment.newInstance(content)
                        commonDialogFragment.setOnEnterListener(object :
                            CommonDialogFragment.OnEnterListener {
                            // Re-reads `data[position]` when OK is pressed, so it acts on whatever
                            // row is at that index then. Type 1 goes to the post delete URL and
                            // type 2 to the topic delete URL.
                            override fun onClickOk() {
                                if ((data[position] as PostBean).type == 1){
                                    deleteMyPost((data[position] as PostBean).id)
                                }else if ((data[position] as PostBean).type == 2){
                                    deleteMyTopic((data[position] as PostBean).id)
                                }
                            }

                            override fun onClickCancel() {

                            }
                        })
                        // Casts the context to BaseActivity to get its fragment manager. A context
                        // of any other Activity type would throw here.
                        commonDialogFragment.show(
                            (context as BaseActivity).getSupportFragmentManager(),
                            "CommonDialogFragment"
                        )
                    }
                    R.id.tv_favorite_count -> {
                        // A status 4 row likes the reply through replyLike only and skips the
                        // type check below.
                        // Type 1 rows are posts and type 2 rows are topics; any other type sends
                        // no like request.
                        if ((data[position] as PostBean).status == 4) {
                            //说说中的评论
                            replyLike(position)
                        } else if ((data[position] as PostBean).type == 1){
                            postLike((data[position] as PostBean).id.toString())
                        }else if ((data[position] as PostBean).type == 2){
                            topicLike(data[position] as PostBean)
                        }
                    }
                }
            }else{
                // Users who are not logged in are sent to login for every child click, including
                // share.
                IntentHelper.showLoginActivity(context)
            }

        }
    }

    /**
     * A null item leaves the recycled row unchanged. Otherwise every view is set on each bind, so
     * state from a previous row does not carry over.
     */
    override fun convert(helper: BaseViewHolder, item: PostBean?) {
        if (item != null) {
            //头像
            val headUri: Uri = Uri.parse(item.accountAvatar)
            // The avatar is decoded at 42dp square to match its on-screen size.
            showResizeImg(
                headUri,
                helper.getView<SimpleDraweeView>(R.id.iv_head),
                ConvertUtils.dp2px(42f),
                ConvertUtils.dp2px(42f)
            )
            // In this adapter library, setGone(id, flag) shows the view when flag is true and
            // hides it (GONE) when false. The book count text gets a prefix word only when
            // bookList has more entries than maxBookListCount: for example 5 books with a max of 3
            // gives the prefix plus "5", while 3 books with a max of 3 gives no prefix. The
            // favorite count shows postReplyLikeCount for status 4 rows and likeCount for all
            // others. The delete icon appears only on status 3 rows.
            helper.setText(R.id.account_name, item.accountNickname)
                .setText(R.id.achievement_des, item.achievementDes)
                .setText(R.id.title,if (item.type == 1) item.title else "“"+item.title + "”")
                .setText(R.id.content, item.content)
                .setGone(R.id.tv_share,item.status != 2 && item.type == 1)
                .setGone(R.id.achievement_des, !TextUtils.isEmpty(item.achievementDes))
                .setGone(R.id.rv_image, item.imageList.size > 0)
                .setGone(R.id.ll_isreading, item.bookList.size > 0)
                .setGone(R.id.ll_topic, item.topic.topicId != 0)
                .setText(R.id.tv_read_book_count, (if (item.bookList.size <= item.maxBookListCount) "" else "等") + item.bookList.size.toString() + "本书")
                .setText(R.id.tv_topic_title, item.topic.title)
                .setText(R.id.tv_topic_count, item.topic.attendCount.toString() + "人正在讨论")
                .setText(R.id.time, item.time)
                .setText(R.id.tv_favorite_count, if (item.status == 4) item.postReplyLikeCount.toString() else item.likeCount.toString())
                .setGone(R.id.title, item.status != 2 && item.status != 4)
                .setGone(R.id.iv_share, item.status == 2)
                .setGone(R.id.tv_comment_count, item.type == 1)
                .setText(R.id.tv_comment_count, item.replyCount.toString())
                .setGone(R.id.tv_option_selected, item.status == 2)
                .setText(R.id.tv_option_selected, item.topicOptionContent)
                .setGone(R.id.iv_delete, item.status == 3)
                .addOnClickListener(R.id.tv_favorite_count)
                .addOnClickListener(R.id.iv_delete)
                .addOnClickListener(R.id.iv_share)
            // Status 2 rows show the full content. All other rows are cut to three lines.
            helper.getView<TextView>(R.id.content).setMaxLines(if (item.status == 2) Integer.MAX_VALUE else 3)
            // The selected state drives the option label's look. It is on only when
            // topicOptionSequence is 2.
            helper.getView<View>(R.id.tv_option_selected).setSelected(item.topicOptionSequence == 2)
            helper.getView<View>(R.id.tv_favorite_count).setSelected(item.myLiked)
            // A new layout manager and nested adapter are made on every bind, so each recycled row
            // gets the current item's images.
            if (item.imageList.size > 0) {
                val gridLayoutManager = LinearLayoutManager(context)
                gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
                helper.getView<RecyclerView>(R.id.rv_image).setLayoutManager(gridLayoutManager)
                helper.getView<RecyclerView>(R.id.rv_image).setNestedScrollingEnabled(false)
                // The nested adapter lists item.maxImageList, not the full imageList.
                helper.getView<RecyclerView>(R.id.rv_image).setAdapter(object :
                    CommonAdapter<String>(R.layout.item_posy_image, item.maxImageList) {
                    override fun convert(helper: BaseViewHolder, data: String?) {
                        val layoutParams: ViewGroup.LayoutParams = helper.getView<SimpleDraweeView>(R.id.image).getLayoutParams()
                        // Each cell is a square whose side is the screen width minus 102dp, split
                        // by maxImageListCount. On a 1080px screen at density 3 this is (1080 −
                        // 306) / 3 = 258px.
                        layoutParams.width = (BaseActivity.screenWidth - AppUtil.dip2px(context, 102)) / item.maxImageListCount
                        layoutParams.height = layoutParams.width
                        helper.getView<SimpleDraweeView>(R.id.image).setLayoutParams(layoutParams)
                        val uri: Uri = Uri.parse(data)
                        showResizeImg(
                            uri,
                            helper.getView<SimpleDraweeView>(R.id.image),
                            layoutParams.width,
                            layoutParams.height
                        )
                        // The preview gets the full imageList and the tapped cell's adapter
                        // position.
                        helper.setOnClickListener(R.id.image) {
                            IntentHelper.showImagePreviewActivity(
                                context,
                                item.imageList,
                                helper.getAdapterPosition()
                            )
                        }
                    }

                    // Builds the holder directly from this layout with no parent view, instead of
                    // using the library's default creation.
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                        return BaseViewHolder(context.getLayoutInflater().inflate(R.layout.item_posy_image, null))
                    }
                })
            }
            // The book strip shows item.getMaxBookList(), with each cover decoded at 45dp square.
            if (item.bookList.size > 0) {
                val gridLayoutManager = LinearLayoutManager(context)
                gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
                helper.getView<RecyclerView>(R.id.rv_booklist).setLayoutManager(gridLayoutManager)
                helper.getView<RecyclerView>(R.id.rv_booklist).setNestedScrollingEnabled(false)
                helper.getView<RecyclerView>(R.id.rv_booklist).setAdapter(object :
                    CommonAdapter<BookBean>(R.layout.item_post_isreading_book, item.getMaxBookList()) {
                    override fun convert(helper: BaseViewHolder, data: BookBean?) {
                        if (data != null) {
                            val uri = Uri.parse(data.coverPage)
                            showResizeImg(
                                uri,
                                helper.getView<SimpleDraweeView>(R.id.image),
                                ConvertUtils.dp2px(45f),
                                ConvertUtils.dp2px(45f)
                            )
                            // A cover tap opens the book by its bookId.
                            helper.setOnClickListener(R.id.image) {
                                IntentHelper.showBookDetailActivity(
                                    context,
                                    data.bookId
                                )
                            }
                        }
                    }

                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
                        return BaseViewHolder(context.getLayoutInflater().inflate(R.layout.item_post_isreading_book, null))
                    }
                })
            }
            // The topic card width is set by code: screen width minus 77dp. On a 1080px screen at
            // density 3 this is 1080 − 231 = 849px.
            if (item.topic.topicId != 0) {
                val layoutParams: ViewGroup.LayoutParams = helper.getView<FpShadowLayout>(R.id.ll_topic).getLayoutParams()
                layoutParams.width = BaseActivity.screenWidth - AppUtil.dip2px(context, 77)
                helper.getView<FpShadowLayout>(R.id.ll_topic).setLayoutParams(layoutParams)
            }
        }
    }

    /**
     * Called for partial updates such as the payload posted by replyLike. It touches only the like
     * state and count, using the same status 4 rule as convert, so the rest of the row is not
     * rebound.
     */
    override fun convertPayloads(
        helper: BaseViewHolder,
        item: PostBean?,
        payloads: MutableList<Any>
    ) {
        if (payloads.size > 0 && item != null) {
            helper.getView<View>(R.id.tv_favorite_count).setSelected(item.myLiked)
            helper.setText(
                R.id.tv_favorite_count,
                if (item.status == 4) item.postReplyLikeCount.toString() else item.likeCount.toString()
            )
        }
    }

    /**
     * Status 2 topic rows are liked by topicReplyId and all other topic rows by id. The same id
     * string is later parsed back to Int for the events.
     */
    private fun topicLike(bean : PostBean) {
        val postId: String = if (bean.status == 2) bean.topicReplyId.toString() else bean.id.toString()
        RequestHelper.doBaseRequest(
            context, 0, null, arrayOf(postId), Urls.TOPIC_LIKE,
            object : RequestHelper.OnDataBack<Boolean?> {
                // A null pData sends no event. The row's own like state is not changed here, only
                // announced through SyncLikes with kind 2.
                override fun onData(pData: Boolean?, hasMore: Boolean, dataCount: String?) {
                    if (pData != null) {
                        EventBus.getDefault().post(EventBusNotice.SyncLikes("", postId.toInt(),2))
                        // A status 2 row also posts SyncMyReplyLikes with the same reply id.
                        if (bean.status == 2) { //回复点赞
                            EventBus.getDefault().post(EventBusNotice.SyncMyReplyLikes("", postId.toInt()))
                        }
                    }
                }

                // On failure the server message is shown only when a status object comes back.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }

    /**
     * Likes a type 1 post by id and posts SyncLikes with kind 1. Unlike replyLike, it leaves the
     * row's like fields unchanged.
     */
    private fun postLike(postId: String) {
        RequestHelper.doBaseRequest(context, 0, null, arrayOf(postId), Urls.POST_LIKE, object : RequestHelper.OnDataBack<Boolean?> {
            override fun onData(pData: Boolean?, hasMore: Boolean, dataCount: String?) {
                if (pData != null) {
                    EventBus.getDefault().post(EventBusNotice.SyncLikes("",postId.toInt(),1))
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
     * The row is read again by position both when sending the request and when the reply arrives.
     */
    private fun replyLike(position: Int) {
        RequestHelper.doBaseRequest(context, 0, null, arrayOf(
            (data[position] as PostBean).id.toString()), Urls.POST_REPLY_LIKE, object : RequestHelper.OnDataBack<Boolean?> {
            override fun onData(pData: Boolean?, hasMore: Boolean, dataCount: String?) {
                if (pData != null) {
                    val postBean: PostBean = data[position] as PostBean
                    // Flips the like flag, then moves the count with it, never below zero. Liked
                    // with count 4 gives 5. Unliking at count 4 gives 3. Unliking at count 0 stays
                    // at 0.
                    postBean.myLiked = !postBean.myLiked
                    postBean.postReplyLikeCount = (
                        if (postBean.myLiked) postBean.postReplyLikeCount + 1 else if (postBean.postReplyLikeCount > 0) postBean.postReplyLikeCount - 1 else 0
                    )
                    // The adapter position is offset by the header count so the right row redraws.
                    // The non-null payload makes the redraw go through convertPayloads.
                    notifyItemChanged(position + getHeaderLayoutCount(), "")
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
     * Shows the success message and posts SyncDeletePost with kind 1 on any data callback, without
     * checking pData. The row is not removed from this adapter here.
     */
    fun deleteMyPost(postId: Int) {
        RequestHelper.doBaseRequest(context, 3, null, arrayOf(postId.toString()), Urls.DELETE_MY_POST, object : RequestHelper.OnDataBack<Boolean?> {
            override fun onData(pData: Boolean?, hasMore: Boolean, dataCount: String?) {
                AppUtil.showShort("删除成功")
                EventBus.getDefault().post(EventBusNotice.SyncDeletePost("", postId,1))
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }
    /**
     * Same flow as deleteMyPost, but for topics: it uses the topic delete URL and posts
     * SyncDeletePost with kind 2.
     */
    fun deleteMyTopic(postId: Int) {
        RequestHelper.doBaseRequest(context, 3, null, arrayOf(postId.toString()), Urls.DELETE_MY_TOPIC, object : RequestHelper.OnDataBack<Boolean?> {
            override fun onData(pData: Boolean?, hasMore: Boolean, dataCount: String?) {
                AppUtil.showShort("删除成功")
                EventBus.getDefault().post(EventBusNotice.SyncDeletePost("", postId,2))
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    /**
     * Only one share listener is kept, and each call replaces the previous one.
     */
    fun setOnShareListener(onShareListener: OnShareListener) {
        this.onShareListener = onShareListener
    }
}
