/*
 * Shows one comment with its paged second-level replies, and lets the user like, reply to and
 * delete them. onCreate loads the comment into a header view, and only after that request succeeds
 * does getList fetch reply pages, which are merged into the adapter. The intent's TYPE value picks
 * one of two endpoint families for every request: 1 uses the talk/post endpoints and any other
 * value uses the creator ones. creatorReplyBean and pageNum are shared state; likes, deletions and
 * new replies change them and rebind the header, and EventBus notices are posted so other lists
 * can sync.
 */
package com.ixtanex.kangarooread.home.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.creator.adapter.CreatorAdapter
import com.ixtanex.kangarooread.creator.entity.CreatorReplyBean
import com.ixtanex.kangarooread.creator.entity.PostReplyBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fragment.CreatorReplayFragment
import com.scwang.smartrefresh.layout.api.RefreshLayout

import org.greenrobot.eventbus.EventBus

/**
 * description 评论详情
 */
class CommentDetailActivity : BaseListActivity(), CreatorReplayFragment.OnEnterTextListener {

    /**
     * Read once from the "id_" extra, and 0 when absent. It is used only as postId when a new
     * reply is posted.
     */
    private val postId by lazy {
        intent.getIntExtra("id_", 0)
    }
    /**
     * Id of the comment shown in the header, read from the "id" extra. It keys the detail request,
     * is sent as postId in both list requests, and is the first id in every sync notice posted
     * here.
     */
    private val postReplyId by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * 1 selects the talk/post endpoints and sync code 1. Any other value, including the default 0,
     * selects the creator endpoints and sync code 2.
     */
    private val type by lazy {
        intent.getIntExtra("TYPE", 0)
    }

    /**
     * The list handlers and click listeners cast every item to PostReplyBean, so the data must
     * hold only that type.
     */
    private val adapter by lazy {
        CreatorAdapter()
    }
    /**
     * Inflated against the RecyclerView's parent only so its layout params resolve. attachToRoot
     * is false, so the view appears only through adapter.addHeaderView.
     */
    private val headerView by lazy {
        layoutInflater.inflate(
                R.layout.header_comment_detail,
                findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
                false
        )
    }
    /**
     * Starts empty and is replaced by the detail response. The header delete, the header like and
     * the reply count all act on this instance.
     */
    private var creatorReplyBean = CreatorReplyBean()

    /**
     * Added as an adapter footer once the last page is loaded and the list has rows.
     * removeAllFooterView drops it again whenever more pages are reported.
     */
    private val notDataView by lazy {
        layoutInflater.inflate(
                R.layout.no_data_view,
                findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
                false
        )
    }

    /**
     * This screen only posts notices and does not subscribe to any.
     */
    override fun registerEventbus(): Boolean = false

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    /**
     * Left empty because pull-to-refresh is disabled in onCreate. Reloads happen by resetting
     * pageNum to 1 in the reply handlers.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun showBackBtn(): Boolean {
        return true
    }

    /**
     * Empty at start; setCommentCount later sets the title from the reply count.
     */
    override fun getActionBarTitle(): String {
        return ""
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    /**
     * Advances the page before fetching. The list handlers roll pageNum back on failure, so a
     * retry asks for the same page again.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum += 1
        getList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        // With refresh off, load-more is the only way the list pages forward.
        setEnableRefresh(false)
        setAdapterItemClick()
        // Installs the activity footer that holds ll_comment; the lookup below depends on it being
        // in place first.
        setFooter(R.layout.footer_comment_detail)
        //设置头部显示的内容
        adapter.addHeaderView(headerView)
        // This view lives in the activity footer, not in the adapter, so its taps go to onClick
        // rather than to the adapter's child listener.
        findViewById<RelativeLayout>(R.id.footer).findViewById<View>(R.id.ll_comment).setOnClickListener(this)

        // Only the detail is requested here. The first reply page is fetched from the detail's
        // success callback, so the list never loads if the detail fails or comes back null.
        getCommentDetail()

    }

    /**
     * Sends the current pageNum to the list endpoint that matches type. Both handlers share the
     * same merge and footer rules.
     */
    private fun getList() {
        if (type == 1) {
            //via 评论接口
            replySecondList()
        } else {
            //评论详情接口
            replyCreatorSecondList()
        }
    }

    private fun setAdapterItemClick() {
        /**
         * 点击我评论的回复，长按弹框删除
         */
        adapter.setOnItemLongClickListener { a, _, position ->
            val pData = a.data[position] as PostReplyBean
            // Only the user's own replies open the delete dialog. The listener returns true either
            // way, so every long press is consumed.
            if (pData.ownFlag) {
                // 确认删除此条记录？ 弹框
                DialogContent().apply {
                    title = "确认删除此条记录？"
                    content = ""
                    cancel = "再想想"
                    ok = "确认删除"
                    // newInstance runs inside apply, so it receives this DialogContent after its
                    // texts are set.
                    CommonDialogFragment.newInstance(this).setOnEnterListener(
                            // ok 回调
                            object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {
                                    if (type == 1) {
                                        // The item is read again when the user confirms, using the
                                        // position captured at the long press.
                                        val p = a.data[position] as PostReplyBean
                                        // A real list position tells the delete handler to remove
                                        // that row instead of closing the screen.
                                        deleteReply(p.id, position)
                                    } else {
                                        val p = a.data[position] as PostReplyBean
                                        deleteCreatorReply(p.id, position)
                                    }
                                }

                                override fun onClickCancel() {}
                            }
                    ).show(supportFragmentManager, "CommonDialogFragment")
                }
            }
            true
        }
        // Child taps on list rows. Both actions check login before sending any request.
        adapter.setOnItemChildClickListener { a, view, position ->
            when (view.id) {
                R.id.tv_comment_count ->
                    if (BaseApplication.getInstance().isLogin) {
                        // A reply to a list row passes that row's id as the fourth argument, while
                        // the header reply path passes 0.
                        val pData = a.data[position] as PostReplyBean
                        // 弹框输入评论,type2 二级回复
                        CreatorReplayFragment.newInstance(
                                "请尽情表达你的观点", 2, postReplyId, pData.id, ""
                        ).show(supportFragmentManager, "creatorDetail")

                    } else {
                        IntentHelper.showLoginActivity(applicationContext)
                    }
                R.id.tv_like_count ->
                    if (BaseApplication.getInstance().isLogin) {
                        val pData = a.data[position] as PostReplyBean
                        // List-row likes pass their position so the handler can refresh that
                        // single row.
                        if (type == 1)
                            replyLike(pData, position)
                        else
                            replyCreatorLike(pData, position)
                    } else {
                        IntentHelper.showLoginActivity(applicationContext)
                    }
            }
        }
    }

    /**
     * Handles taps on views outside the adapter rows: the header's delete, comment count and like
     * views, and the footer's ll_comment.
     */
    override fun onClick(view: View?) {
        super.onClick(view)

        view?.let {
            when (it.id) {
                R.id.iv_delete -> {
                    DialogContent().apply {
                        title = "确认删除此条记录？"
                        content = ""
                        cancel = "再想想"
                        ok = "确认删除"
                        CommonDialogFragment.newInstance(this).setOnEnterListener(
                                // ok 回调
                                object : CommonDialogFragment.OnEnterListener {
                                    override fun onClickOk() {
                                        if (type == 1) {
                                            // Position -1 marks the header comment. The delete
                                            // handler then posts a whole-comment notice and
                                            // finishes the activity.
                                            deleteReply(creatorReplyBean.id, -1)
                                        } else {
                                            deleteCreatorReply(creatorReplyBean.id, -1)
                                        }
                                    }

                                    override fun onClickCancel() {}
                                }
                        ).show(supportFragmentManager, "CommonDialogFragment")
                    }
                }
                // The footer entry and the header's comment count open the same reply dialog, with
                // 0 as the fourth argument.
                R.id.ll_comment,
                R.id.tv_comment_count ->
                    if (BaseApplication.getInstance().isLogin) {
                        // 弹框输入评论,type2 二级回复
                        CreatorReplayFragment.newInstance(
                                "请尽情表达你的观点", 2, postReplyId, 0, ""
                        ).show(supportFragmentManager, "talkDetail")
                    } else {
                        IntentHelper.showLoginActivity(applicationContext)
                    }
                R.id.tv_like_count ->
                    if (type == 1) {
                        // With position -1, the handler toggles the header bean and rebinds the
                        // header instead of touching an adapter row.
                        replyLike(creatorReplyBean, -1)
                    } else {
                        replyCreatorLike(creatorReplyBean, -1)
                    }
                else -> {}
            }
        }


    }

    /**
     * Rebinds every header field from pData and re-attaches this activity as the click listener.
     * It runs again after each like, delete or reply, so the header always matches
     * creatorReplyBean.
     */
    internal fun setHeaderView(pData: CreatorReplyBean) {
        headerView.findViewById<SimpleDraweeView>(R.id.iv_creator_avatar).setImageURI(pData.accountAvatar)
        headerView.findViewById<TextView>(R.id.tv_nickname_all).text = pData.accountNickname
        headerView.findViewById<View>(R.id.iv_delete).visibility = if (pData.ownFlag) View.VISIBLE else View.GONE
        headerView.findViewById<TextView>(R.id.tv_comment).text = pData.content
        headerView.findViewById<TextView>(R.id.tv_comment_time).text = pData.time
        // The header's comment-count text is always blank; the count is shown through
        // setCommentCount instead.
        headerView.findViewById<TextView>(R.id.tv_comment_count).text = ""
        headerView.findViewById<TextView>(R.id.tv_like_count).text = pData.postReplyLikeCount.toString()
        // Selected state shows whether the current user has liked the comment.
        headerView.findViewById<TextView>(R.id.tv_like_count).isSelected = pData.myLiked

        headerView.findViewById<TextView>(R.id.tv_like_count).setOnClickListener(this)
        headerView.findViewById<View>(R.id.iv_delete).setOnClickListener(this)
        headerView.findViewById<TextView>(R.id.tv_comment_count).setOnClickListener(this)

        setCommentCount(pData)
    }

    /**
     * 设置评论数量相关
     */
    private fun setCommentCount(pData: CreatorReplyBean) {
        val commentCountText = pData.postReplyCount

        //评论数
        setTitle("共" + commentCountText + "条回复")

        // For example, a count of 3 gives the title "共3条回复" and the header text "3条评论回复". A count
        // of 0 hides that text and shows tv_coment_count instead.
        if (commentCountText == 0) {
            headerView.findViewById<TextView>(R.id.tv_footer_comment_count).visibility = View.GONE
            headerView.findViewById<TextView>(R.id.tv_coment_count).visibility = View.VISIBLE
        } else {
            headerView.findViewById<TextView>(R.id.tv_footer_comment_count).visibility = View.VISIBLE
            headerView.findViewById<TextView>(R.id.tv_footer_comment_count).text = "" + commentCountText + "条评论回复"
            headerView.findViewById<TextView>(R.id.tv_coment_count).visibility = View.GONE
        }
    }

    //获取评论详情
    private fun getCommentDetail() {
        val map = ArrayMap<String, Any>()
        // The detail request sends the comment id under the replyId key; the URL is chosen by
        // type.
        map["replyId"] = postReplyId
        RequestHelper.doBaseRequest(
                this, 0, map,
                null, if (type == 1) Urls.REPLY_DETAIL_TALK else Urls.REPLY_DETAIL_CREATOR,
                object : RequestHelper.OnDataBack<CreatorReplyBean> {
                    override fun onData(pData: CreatorReplyBean?, hasMore: Boolean?, dataCount: String?) {
                        // A null body leaves the header unbound, and no list request is made.
                        pData?.let {
                            creatorReplyBean = it
                            setHeaderView(creatorReplyBean)
                            getList()
                        }
                    }

                    // On failure only the message is shown; the header stays empty and the list is
                    // not requested.
                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                })
    }

    //评论页评论详情 -多条
    private fun replySecondList() {
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        // Pages hold up to 50 replies. The comment id is sent under the postId key.
        map["size"] = 50
        map["postId"] = postReplyId

        RequestHelper.doBaseRequest(
                this, 0, map,
                null, Urls.POST_SECOND_REPLY,
                object : RequestHelper.OnDataBack<List<PostReplyBean>> {
                    override fun onData(pData: List<PostReplyBean>?, hasMore: Boolean?, dataCount: String?) {
                        val lists = ArrayList<MultiItemEntity>()
                        pData?.let {
                            // Page 1 replaces the whole list, so a reload after posting a reply
                            // drops any later pages already loaded.
                            if (pageNum == 1) {
                                lists.addAll(it)
                                adapter.setNewData(lists)
                            } else {
                                // Later pages are appended after the current rows and then
                                // deduplicated by id. distinctBy keeps the first occurrence, so
                                // rows with ids [1,2,3] plus a page [3,4] become [1,2,3,4], and
                                // the repeated 3 keeps its earlier position.
                                lists.addAll(adapter.data)
                                lists.addAll(it)
                                val newList = lists.distinctBy { item -> (item as PostReplyBean).id }
                                adapter.setNewData(newList)
                            }
                        }
                        // A missing hasMore is treated as the last page.
                        setHasMorePages(hasMore ?: false)
                        if (hasMore == true) {
                            adapter.removeAllFooterView()
                        } else {
                            // The end footer is added only once, and only when there are rows, so
                            // an empty list shows no end marker.
                            if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                                adapter.addFooterView(notDataView)
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        // Undoes the increment from onLoadmore; page 1 is never decremented.
                        if (pageNum > 1) pageNum -= 1
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                })
    }

    /**
     * 回复评论详情接口
     */
    private fun replyCreatorSecondList() {
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = 50
        // Same request shape and merge rules as replySecondList; only the endpoint differs.
        map["postId"] = postReplyId
        RequestHelper.doBaseRequest(
                this, 0, map,
                null, Urls.SECOND_LIST,
                object : RequestHelper.OnDataBack<List<PostReplyBean>> {
                    override fun onData(pData: List<PostReplyBean>?, hasMore: Boolean?, dataCount: String?) {
                        val lists = ArrayList<MultiItemEntity>()
                        pData?.let {
                            if (pageNum == 1) {
                                lists.addAll(it)
                                adapter.setNewData(lists)
                            } else {
                                lists.addAll(adapter.data)
                                lists.addAll(it)
                                val newList = lists.distinctBy { item -> (item as PostReplyBean).id }
                                adapter.setNewData(newList)
                            }
                        }
                        setHasMorePages(hasMore ?: false)
                        if (hasMore == true) {
                            adapter.removeAllFooterView()
                        } else {
                            if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                                adapter.addFooterView(notDataView)
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        if (pageNum > 1) pageNum -= 1
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                })
    }

    //创作者回复点赞
    private fun replyCreatorLike(bean: Any, position: Int) {
        // The progress dialog is dismissed in both callbacks.
        showProgressDialog()

        val map = ArrayMap<String, Any>()
        // The id comes from whichever bean was tapped; any other type sends 0.
        map["postReplyId"] = when (bean) {
            is CreatorReplyBean -> bean.id
            is PostReplyBean -> bean.id
            else -> 0
        }
        RequestHelper.doBaseRequest(
                this, 0, map,
                null, Urls.REPLY_LIKE,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // The response value is ignored, so any success toggles the local like
                        // state.
                        if (bean is CreatorReplyBean) {
                            bean.myLiked = !bean.myLiked
                            // The count follows the new state and never drops below zero. For
                            // example, unliked with 5 becomes liked with 6, and liked with 0
                            // becomes unliked with 0.
                            bean.postReplyLikeCount = if (bean.myLiked) bean.postReplyLikeCount + 1 else
                                if (bean.postReplyLikeCount > 0) bean.postReplyLikeCount - 1
                                else 0
                            setHeaderView(bean)
                            // Header likes send 0 as the child id and 2 as the creator-side code.
                            EventBus.getDefault().post(
                                    EventBusNotice.SyncCommentLikes(
                                            "", postReplyId, 0, 2
                                    )
                            ) //同步上级列表的点赞
                        } else if (bean is PostReplyBean) {
                            bean.myLiked = !bean.myLiked
                            bean.postReplyLikeCount = if (bean.myLiked) bean.postReplyLikeCount + 1 else
                                if (bean.postReplyLikeCount > 0) bean.postReplyLikeCount - 1
                                else 0
                            // Adapter positions count header rows, so list item 0 with one header
                            // is refreshed at adapter position 1.
                            adapter.notifyItemChanged(position + adapter.headerLayoutCount)
                            EventBus.getDefault().post(
                                    EventBusNotice.SyncCommentLikes("", postReplyId, bean.id, 2)
                            ) //同步上级列表的点赞
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                })
    }

    //via评论点赞/取消
    private fun replyLike(bean: Any, position: Int) {
        // Unlike the creator version, the id goes in the path argument array, with no body and no
        // progress dialog.
        RequestHelper.doBaseRequest(
                this, 0, null,
                arrayOf(
                        if (bean is CreatorReplyBean) bean.id else (bean as PostReplyBean).id
                ), Urls.POST_LIKE_V2,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        // The like state toggles only when the response carries a value.
                        pData?.let {
                            if (bean is CreatorReplyBean) {
                                bean.myLiked = !bean.myLiked
                                bean.postReplyLikeCount = if (bean.myLiked) bean.postReplyLikeCount + 1 else
                                    if (bean.postReplyLikeCount > 0) bean.postReplyLikeCount - 1
                                    else 0
                                setHeaderView(bean)
                                // Sync code 1 marks the talk/post side, matching type 1.
                                EventBus.getDefault().post(
                                        EventBusNotice.SyncCommentLikes(
                                                "", postReplyId, 0, 1
                                        )
                                ) //同步上级列表的点赞
                            } else if (bean is PostReplyBean) {
                                bean.myLiked = !bean.myLiked
                                bean.postReplyLikeCount = if (bean.myLiked) bean.postReplyLikeCount + 1 else
                                    if (bean.postReplyLikeCount > 0) bean.postReplyLikeCount - 1
                                    else 0
                                adapter.notifyItemChanged(position + adapter.headerLayoutCount)
                                EventBus.getDefault().post(
                                        EventBusNotice.SyncCommentLikes("", postReplyId, bean.id, 1)
                                ) //同步上级列表的点赞
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                }
        )
    }

    //删除我的评论
    internal fun deleteReply(childReplyId: Int, childReplyPosition: Int) {
        showProgressDialog()
        // Deletion passes 3 as the second argument and the reply id, as a string, as the only path
        // element.
        RequestHelper.doBaseRequest(
                this, 3, null,
                arrayOf(
                        childReplyId.toString()
                ), Urls.DELETE_POST_REPLY,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        AppUtil.showShort("已删除")
                        if (childReplyPosition == -1) { //头部删除自己，取消自己对于creator的评论
                            EventBus.getDefault().post(
                                    EventBusNotice.SyncDeleteComment(
                                            "", postReplyId, 0, 1
                                    )
                            )//删除对于creator的评论, 0 取消我的评论
                            // The header comment has been deleted, so the screen closes after
                            // notifying other lists.
                            finish()
                        } else {
                            // The type check guards the stored position before removal. The header
                            // count then drops by one and is rebound, which also updates the
                            // title.
                            if (adapter.data[childReplyPosition] is PostReplyBean) {
                                adapter.remove(childReplyPosition)
                                creatorReplyBean.postReplyCount--
                                setHeaderView(creatorReplyBean)
                                //同步评论列表
                                EventBus.getDefault().post(
                                        EventBusNotice.SyncDeleteComment(
                                                "", postReplyId, childReplyId, 1
                                        )
                                )//二级列表删除子条目
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                }
        )
    }

    //删除评论详情评论
    internal fun deleteCreatorReply(childReplyId: Int, childReplyPosition: Int) {
        showProgressDialog()
        // Mirrors deleteReply, using the creator delete endpoint and sync code 2.
        RequestHelper.doBaseRequest(
                this, 3, null,
                arrayOf(
                        childReplyId.toString()
                ), Urls.DELETE_CREATOR_REPLY,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        AppUtil.showShort("已删除")
                        if (childReplyPosition == -1) { //头部删除自己，取消自己对于creator的评论
                            EventBus.getDefault().post(
                                    EventBusNotice.SyncDeleteComment(
                                            "", postReplyId, 0, 2
                                    )
                            )//删除对于creator的评论, 0 取消我的评论
                            finish()
                        } else {
                            if (adapter.data[childReplyPosition] is PostReplyBean) {
                                adapter.remove(childReplyPosition)
                                creatorReplyBean.postReplyCount--
                                setHeaderView(creatorReplyBean)
                                //同步评论列表
                                EventBus.getDefault().post(
                                        EventBusNotice.SyncDeleteComment(
                                                "", postReplyId, childReplyId, 2
                                        )
                                )//二级列表删除子条目
                            }
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                }
        )
    }

    //评论页回复
    private fun reply(content: String, i: Int, replyReplyId: Int) {
        val map = ArrayMap<String, Any>()
        map["postId"] = postId
        map["content"] = content
        map["replyType"] = 2
        // A non-zero replyReplyId takes precedence over i as the target reply id. For example, i=7
        // with replyReplyId=0 sends 7, and i=7 with replyReplyId=12 sends 12.
        map["postReplyId"] = if (replyReplyId != 0) replyReplyId else i

        RequestHelper.doBaseRequest(
                this, 1, map,
                null, Urls.POST_REPLY_V2,
                object : RequestHelper.OnDataBack<Int> {
                    override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                        // Resets to page 1 and reloads so the new reply appears, then bumps the
                        // local count instead of fetching the detail again.
                        pageNum = 1
                        getList()
                        creatorReplyBean.postReplyCount ++
                        setHeaderView(creatorReplyBean)
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }

                })
    }

    //评论回复-创作者列表
     private fun replyCreator(content: String, i: Int, replyReplyId: Int) {

        // Unlike reply, this version shows a progress dialog and dismisses it on success as well
        // as on failure.
        showProgressDialog()

        val map = ArrayMap<String, Any>()
        map["postId"] = postId
        map["content"] = content
        map["replyType"] = 2
        map["postReplyId"] = if (replyReplyId != 0) replyReplyId else i

        RequestHelper.doBaseRequest(
                this, 1, map,
                null, Urls.REPLY,
                object : RequestHelper.OnDataBack<Int> {
                    override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        pageNum = 1
                        getList()
                       creatorReplyBean.postReplyCount ++
                        setHeaderView(creatorReplyBean)
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let {
                            AppUtil.showShort(it.message)
                        }
                    }
                })
    }

    //回复弹窗回调
    override fun onEnterText(text: String?, i: Int, i1: Int, replyReplyId: Int) {
        // Null or empty text is dropped. Past this check, text is smart-cast to String.
        if (text.isNullOrEmpty()) return
        // The dialog's i1 value is forwarded as the reply target, and replyReplyId is passed
        // through so it can take precedence; i is not used.
        if (type == 1) {
            //via 评论接口
            reply(text, i1, replyReplyId)
        } else {
            //评论详情接口
            replyCreator(text, i1, replyReplyId)
        }

    }

    /**
     * Required by the listener interface; partial input is not used on this screen.
     */
    override fun onInputText(text: String?) {

    }
}
