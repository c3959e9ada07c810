/*
 * Shows a user's home page: a profile header above a paged timeline of the user's history items,
 * which can be deleted, liked or opened. Pages are fetched by end time. getUserHistoryDetail sends
 * nextTime (or the current time when nextTime is 0), appends the response to list, recomputes the
 * year and bottom flags, and hands the list to the adapter. Load-more requests the next page while
 * timeLineHasMore is true and no request is running. Likes and deletes go to the server first, and
 * the list changes only when the matching EventBus event comes back to the subscriber methods at
 * the end.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.member.adapter.UserHomeAdapter
import com.ixtanex.kangarooread.member.entity.UserHistoryDetailBean
import com.ixtanex.kangarooread.member.entity.UserHomeBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.loadFile
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import kotlinx.android.synthetic.main.activity_user_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserHomeActivity : SimpleActivity(), OnLoadmoreListener {
    /**
     * Paging cursor. 0 means the next response is the first page: that response clears list and
     * rebuilds the header. It is set from each response, and onRefreshUserHome resets it to 0.
     */
    private var nextTime: Long = 0L
    /**
     * Copied from the server's hasMore flag and set to false on failure. It both gates onLoadmore
     * and enables or disables the footer.
     */
    private var timeLineHasMore: Boolean = false
    /**
     * True from the start of a page request until either callback runs, so onLoadmore cannot start
     * a second request for the same page.
     */
    private var isLoading = false

    /**
     * Every page received so far, in order. The whole list is passed to the adapter after each
     * page.
     */
    private val list = ArrayList<UserHomeBean>()

    /**
     * Inflated with rv's parent only for layout params and not attached here; addHeaderView in
     * onCreate attaches it. It must not be touched before the content view exists, because rv
     * comes from that layout.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.header_user_home,
            rv.parent as ViewGroup,
            false
        )
    }

    private val adapter: UserHomeAdapter by lazy { UserHomeAdapter() }

    override fun getLayoutId(): Int = R.layout.activity_user_home

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ClickUtils.applyPressedViewAlpha(iv_record)
        val classicsFooter = ClassicsFooter(this)
        // A zero finish duration makes the footer disappear as soon as finishLoadmore is called.
        classicsFooter.setFinishDuration(0)

        refreshLayout.setRefreshFooter(classicsFooter)
        refreshLayout.setEnableOverScrollDrag(false)
        refreshLayout.setEnableAutoLoadmore(true)
        // Pull-to-refresh is off. A full reload happens only through the RefreshUserHome event.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnLoadmoreListener(this)
        rv.layoutManager = LinearLayoutManager(applicationContext)
        rv.adapter = adapter
        // The header becomes adapter position 0. scrollYDistance measures position 0, and
        // onSyncLikes offsets by headerLayoutCount, so both depend on this header.
        adapter.addHeaderView(headerView)
        // The activity is immersive, so both action bars are pushed below the status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(origin_back_actionbar)
        BarUtils.addMarginTopEqualStatusBarHeight(alpha_back_actionbar)

        // The overlay bar fades in over the first 44dp of header scroll.
        val scrollHeight: Int = ConvertUtils.dp2px(44f)
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: with scrollHeight 132 px and the header scrolled 66 px, alpha is 0.5.
                // That is above 0.3, so the plain back bar is hidden. Once the header leaves the
                // screen, scrollYDistance is -1 and the bar becomes fully opaque.
                var alpha = if (scrollYDistance == -1) 1f
                else (scrollYDistance * 1.0f) / scrollHeight
                if (alpha > 1f) alpha = 1f
                // Above 0.3 only the fading bar is visible. At or below 0.3 the plain back bar is
                // shown again. isShown checks avoid setting the same visibility on every scroll
                // event.
                if (alpha > 0.3f) {
                    if (origin_back_actionbar.isShown) origin_back_actionbar.visibility = View.GONE
                } else {
                    if (!origin_back_actionbar.isShown) origin_back_actionbar.visibility = View.VISIBLE
                }
                actionbar.alpha = alpha
            }
        })

        iv_record.setOnClickListener {
            ChooseHomeworkTypePopup(
                applicationContext,
                object : OnItemClickListener {
                    override fun OnItemClick(type: Int) {
                        // The type picked in the popup is forwarded as the second argument of
                        // getPostParams.
                        IntentHelper.showSendPostActivity(IntentHelper.getPostParams(6, type))
                    }
                }).showPopupWindow()
        }

        // position is used directly as an index into adapter.data, and it is read again when the
        // dialog is confirmed.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                // Topic rows delete with type 2 and other rows with type 1. The row disappears
                // only after the server succeeds and onSyncDeletePost receives the event.
                R.id.iv_delete_topic -> {
                    val commonDialogFragment = CommonDialogFragment.newInstance(DialogContent().apply {
                        title = "确认删除此条记录？"
                        content = ""
                        cancel = "再想想"
                        ok = "确认删除"
                    })
                        .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                deleteMyPost(adapter.data[position].id, 2)
                            }

                            override fun onClickCancel() {
                            }
                        })
                    commonDialogFragment.show(supportFragmentManager, "CommonDialogFragment")
                }
                R.id.iv_delete -> {
                    val commonDialogFragment = CommonDialogFragment.newInstance(DialogContent().apply {
                        title = "确认删除此条记录？"
                        content = ""
                        cancel = "再想想"
                        ok = "确认删除"
                    })
                        .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                deleteMyPost(adapter.data[position].id, 1)
                            }

                            override fun onClickCancel() {
                            }
                        })
                    commonDialogFragment.show(supportFragmentManager, "CommonDialogFragment")
                }
                R.id.ll_circle_layout -> {
                    IntentHelper.showCircleDetailActivity(applicationContext, adapter.data[position].circleId)
                }
                // Type 2 items use the topic like endpoint. Every other type uses the post
                // endpoint with the item's own type. The heart and count change only in
                // onSyncLikes.
                R.id.tv_like_count -> {
                    val data = adapter.data[position]
                    if (data.type == 2) {
                        topicLike(data)
                    } else {
                        postLike(data.id.toString(), data.type)
                    }
                }
            }
        }
        getUserHistoryDetail(true)
    }

    /**
     * The title, role icon, creator icon and baby info come from pData. The header nickname and
     * avatar come from the logged-in user held by BaseApplication, not from pData.
     */
    private fun setHeaderView(pData: UserHistoryDetailBean) {
        alpha_back_actionbar.setTitleText(pData.userVo.nickname)
        headerView.findViewById<TextView>(R.id.tv_nickname).text = BaseApplication.getInstance().user_2.accountVo.nickname
        // An empty avatar string shows a local placeholder image instead of loading a URI.
        if (BaseApplication.getInstance().user_2.accountVo.avatar.isEmpty()) {
            headerView.findViewById<SimpleDraweeView>(R.id.sd_avatar).setActualImageResource(R.mipmap.no_data)
        } else {
            headerView.findViewById<SimpleDraweeView>(R.id.sd_avatar).setImageURI(BaseApplication.getInstance().user_2.accountVo.avatar)
        }
        headerView.findViewById<View>(R.id.icon_role).visibility = if (pData.userVo.role >= 2) View.VISIBLE else View.GONE
        headerView.findViewById<View>(R.id.icon_creator).visibility = if (pData.createWriter) View.VISIBLE else View.GONE
        // A baby id of 0 hides the line but keeps its space. The text below is still set either
        // way.
        headerView.findViewById<TextView>(R.id.tv_baby_info).visibility =
            if (pData.babyVo.id == 0) View.INVISIBLE
            else View.VISIBLE
        // The text is the prefix, then babyAgeStr, then one suffix: sex 2 selects the first
        // suffix, and any other value selects the second.
        headerView.findViewById<TextView>(R.id.tv_baby_info).text = "宝宝：" +
                pData.babyVo.babyAgeStr + if (pData.babyVo.sex == 2) "女孩" else "男孩"
        headerView.findViewById<View>(R.id.tv_edit_user_info).setOnClickListener {
            IntentHelper.showUserInfoActivity(applicationContext)
        }
    }

    // Scroll offset of the first list item (the header); -1 when it is not laid out
    val scrollYDistance: Int
        get() {
            val layoutManager = rv.layoutManager as LinearLayoutManager
            val firstItemPosition = 0
            val firstChildView = layoutManager.findViewByPosition(firstItemPosition)
            return if (firstChildView != null) {
                // firstItemPosition is 0, so the product is always 0 and the result is just -top.
                // For example, a header whose top is at -30 gives 30 px scrolled.
                firstItemPosition * firstChildView.height - firstChildView.top
            } else -1
        }

    /**
     * Each item after the first gets showYear true only when its yearStr differs from the previous
     * item's. For example, "A","A","B" gives false for the second item and true for the third.
     * Item 0 keeps whatever flag it arrived with.
     */
    private fun setListYearVisible() {
        list.forEachIndexed { position, userHomeBean ->
            if (position != 0) userHomeBean.showYear = list[position - 1].yearStr != userHomeBean.yearStr
        }
    }

    private fun setListLastItemBottomMargin() {
        // When the last item has type 6 and there are at least two items, the item before it loses
        // its bottom part. Nothing here sets showBottom back to true.
        if (list.size > 1) if (list[list.size - 1].type == 6) list[list.size - 2].showBottom = false
    }


    /**
     * showProgressDialog is true for the first load and for event refreshes. It is false for
     * load-more, where the footer shows progress instead.
     */
    private fun getUserHistoryDetail(showProgressDialog: Boolean) {
        isLoading = true
        if (showProgressDialog) showProgressDialog()
        val parts = ArrayMap<String, Any>()
        parts["endTime"] = if (nextTime == 0L) System.currentTimeMillis() else nextTime
        RequestHelper.doBaseRequest(
            this@UserHomeActivity,
            0,
            parts,
            null,
            Urls.GET_USER_OPRATE_DETAIL,
            object : RequestHelper.OnDataBack<UserHistoryDetailBean> {
                override fun onData(pData: UserHistoryDetailBean?, hasMore: Boolean?, dataCount: String?) {
                    isLoading = false
                    if (showProgressDialog) dismissProgressDialog()
                    // Called on both success and failure so the footer stops even after an initial
                    // load.
                    refreshLayout.finishLoadmore()
                    // A null body on success leaves the list, cursor and hasMore state unchanged.
                    if (pData != null) {

                        // This check happens before nextTime is overwritten below, so it sees the
                        // cursor that was actually sent.
                        if (nextTime == 0L) {
                            list.clear()
                            // 如果是第一页的话 header刷新
                            setHeaderView(pData)
                        }
                        list.addAll(pData.historyDetailVoList)
                        setListYearVisible()
                        setListLastItemBottomMargin()
                        adapter.setNewData(list)
                        nextTime = pData.nextTime
                        timeLineHasMore = hasMore ?: false
                        refreshLayout.setEnableLoadmore(timeLineHasMore)
                    }
                }

                // A failure turns off load-more. Only a RefreshUserHome event starts fetching
                // again.
                override fun onFail(ret_status: ResultStatusBean?) {
                    isLoading = false
                    if (showProgressDialog) dismissProgressDialog()
                    refreshLayout.finishLoadmore()
                    timeLineHasMore = false
                    refreshLayout.setEnableLoadmore(timeLineHasMore)
                    if (ret_status != null)
                        AppUtil.showShort(ret_status.message)
                }
            })
    }


    /**
     * The item id is sent as a path argument. A non-null result broadcasts SyncLikes with type 2,
     * and onSyncLikes then flips the like state locally.
     */
    private fun topicLike(data: UserHomeBean) {
        // The id is kept as a string for the request and parsed back to Int for the event.
        val id = data.id.toString()
        RequestHelper.doBaseRequest(
            this@UserHomeActivity,
            0,
            null,
            arrayOf(data.id.toString()),
            Urls.TOPIC_LIKE,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        EventBus.getDefault().post(
                            EventBusNotice.SyncLikes(
                                "",
                                id.toInt(),
                                2
                            )
                        )
                    }
                }

                override fun onFail(ret_status: ResultStatusBean?) {
                    if (ret_status != null) {
                        AppUtil.showShort(ret_status.message)
                    }
                }
            })
    }


    /**
     * Same flow as topicLike, but against the post endpoint, carrying the caller's type into the
     * event.
     */
    private fun postLike(postId: String, postType: Int) {
        RequestHelper.doBaseRequest(
            this@UserHomeActivity,
            0,
            null,
            arrayOf(postId),
            Urls.POST_LIKE,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    if (pData != null) {
                        EventBus.getDefault().post(
                            EventBusNotice.SyncLikes(
                                "",
                                postId.toInt(),
                                postType
                            )
                        )
                    }
                }

                override fun onFail(ret_status: ResultStatusBean?) {
                    if (ret_status != null) {
                        AppUtil.showShort(ret_status.message)
                    }
                }
            })
    }


    /**
     * type 2 selects the topic delete endpoint and any other value the post endpoint. onData
     * reports success and broadcasts SyncDeletePost whatever pData holds. The subscriber below
     * removes the row.
     */
    internal fun deleteMyPost(postId: Int, type: Int) {
        showProgressDialog()
        RequestHelper.doBaseRequest(this@UserHomeActivity, 3, null,
            arrayOf(postId.toString()),
            if (type == 2) Urls.DELETE_MY_TOPIC else Urls.DELETE_MY_POST,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    AppUtil.showShort("删除成功")
                    EventBus.getDefault().post(
                        EventBusNotice.SyncDeletePost(
                            "",
                            postId,
                            type
                        )
                    )
                }

                override fun onFail(ret_status: ResultStatusBean?) {
                    dismissProgressDialog()
                    ret_status?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            })
    }

    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // Ignored while a page is in flight or when the server said no more pages, so the footer
        // cannot queue duplicate requests.
        if (timeLineHasMore && !isLoading) getUserHistoryDetail(false)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncDeletePost(params: EventBusNotice.SyncDeletePost) {
        // Both id and type must match, so an item with the same id but another type stays. If
        // nothing matches, nothing changes.
        adapter.data.firstOrNull { it.id == params.id && it.type == params.type }
            ?.let {
                adapter.remove(adapter.data.indexOf(it))
                // Removing a row changes neighbours, so the year headers and the bottom flag are
                // recomputed.
                setListYearVisible()
                setListLastItemBottomMargin()
            }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserHomeAvatar(params: EventBusNotice.RefreshUserHomeAvatar) {
        // The new avatar file is decoded at the 65dp header size.
        loadFile(
            headerView.findViewById<SimpleDraweeView>(R.id.sd_avatar),
            params.avatar,
            ConvertUtils.dp2px(65f),
            ConvertUtils.dp2px(65f)
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserHomeNickName(params: EventBusNotice.RefreshUserHomeNickName) {
        // The nickname is updated in both the fading bar title and the header.
        alpha_back_actionbar.setTitleText(params.nickname)
        headerView.findViewById<TextView>(R.id.tv_nickname).text = params.nickname
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshUserHome(params: EventBusNotice.RefreshUserHome) {
        // Scrolling to the top and zeroing the cursor makes the next response replace the whole
        // list and rebuild the header.
        rv.scrollToPosition(0)
        nextTime = 0
        getUserHistoryDetail(true)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
        // Only the first item matching both type and id is toggled. The return leaves onSyncLikes,
        // not just the loop.
        adapter.data.forEachIndexed { index, item ->
            if (item.type == params.type && params.id == item.id) {
                val my_like = !item.myLiked
                // For example, unliked with count 3 becomes liked with 4, and liked with count 0
                // becomes unliked and stays at 0 rather than going negative.
                val like_count = if (my_like) {
                    item.likeCount + 1
                } else {
                    if (item.likeCount > 0) item.likeCount - 1
                    else 0
                }
                item.myLiked = my_like
                item.likeCount = like_count
                // Adapter positions include the header, so the data index is shifted by
                // headerLayoutCount.
                adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                return
            }
        }
    }


}
