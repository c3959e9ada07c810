/*
 * Shows one tab of a circle's talk posts as a paged list, picked by the "INDEX" argument (0, 1 or
 * anything else), using the base list fragment's refresh and load-more hooks. Every load goes
 * through talkList, which sends pageNum, size 20, circleId and a type code, then puts the result
 * into a lazily built PostHomePageAdapter. On tab 0 a refresh sends two requests: type 3 only
 * fills the header notice from its first post, and type 2 fills the list. EventBus subscribers
 * reload the list or change posts in place, and the adapter positions they use are shifted by the
 * header count.
 */
package com.ixtanex.kangarooread.circle.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.home.adapter.PostHomePageAdapter
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleTalkListFragment : BaseListFragment() {
    /**
     * These are read from the arguments in onCreateView. isJoined and userRole can change later
     * through the setters, and userRole is copied onto every post loaded after that.
     */
    private var circleId: Int = 0
    private var isJoined = false
    private var userRole = 0
    private var index = 0

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * Both tab 0 requests share pageNum. Only the type 2 response finishes the refresh, so the
     * type 3 request only changes the header.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        when (index) {
            0 -> {
                talkList(3, false)
                talkList(2, false)
            }
            1 -> talkList(1, false)
            else -> talkList(4, false)
        }
    }

    /**
     * pageNum goes up before the request, and onFail takes it back. Tab 0 loads only type 2 here,
     * because its header notice comes from the first page.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum += 1
        when (index) {
            0 -> talkList(2, false)
            1 -> talkList(1, false)
            else -> talkList(4, false)
        }
    }

    override fun initView() {
        setBackgroundColor(Color.WHITE)
        setEnableOverScrollDrag(false)
        // The first load, which also shows the skeleton.
        updateList()
    }

    override fun initData() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            circleId = it.getInt("id")
            index = it.getInt("INDEX")
            isJoined = it.getBoolean("FLAG")
            userRole = it.getInt("ROLE")
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Works like onRefresh but asks for the skeleton. On tab 0 only the type 2 call does, so the
     * same callback that shows the skeleton also hides it.
     */
    fun updateList() {
        pageNum = 1
        when (index) {
            0 -> {
                talkList(3, false)
                talkList(2, true)
            }
            1 -> talkList(1, true)
            else -> talkList(4, true)
        }
    }

    fun setIsJoined(isJoined: Boolean) {
        this.isJoined = isJoined
    }

    fun setUserRole(userRole: Int) {
        this.userRole = userRole
    }

    /**
     * The constructor value is 5, 6 or 7 by tab. The property is lazy and reads index once, so
     * index must be set in onCreateView before the base class first asks for the adapter.
     */
    private val adapter: PostHomePageAdapter by lazy {
        PostHomePageAdapter(if (index == 0) {
            5
        } else if (index == 1) {
            6
        } else {
            7
        })
    }

    /**
     * Bound and shown on its first access only, so the fragment's view must already hold the
     * RecyclerView by then.
     */
    private val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        Skeleton.bind(view?.findViewById<RecyclerView>(R.id.recyclerView))
                .adapter(adapter)
                .load(R.layout.item_skeleton_news)
                .show()
    }

    /**
     * Inflated with the RecyclerView's parent for layout params but not attached. setHeaderView
     * adds it to the adapter.
     */
    private val headerView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.header_circle_talk_list, view?.findViewById<RecyclerView>(R.id.recyclerView)?.parent as ViewGroup, false)
    }

    private val notDataView: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.no_data_view, view?.findViewById<RecyclerView>(R.id.recyclerView)?.parent as ViewGroup, false)
    }

    /**
     * The headerLayoutCount check adds the header once. A repeated call only updates the notice
     * title and its click target, which opens the post by id.
     */
    private fun setHeaderView(pData: PostBean) {
        if (adapter.headerLayoutCount == 0) adapter.addHeaderView(headerView)
        headerView.findViewById<View>(R.id.v_notification).visibility = View.VISIBLE
        headerView.findViewById<TextView>(R.id.tv_notification).text = pData.title
        headerView.findViewById<View>(R.id.v_notification).setOnClickListener {
            IntentHelper.showTalkDetailActivity(context, pData.id.toString())
        }
    }

    /**
     * Shows the "no comment" text only when size is 0. For example, an empty first page makes it
     * visible and 20 posts hide it.
     */
    private fun setHeaderView(size: Int) {
        if (adapter.headerLayoutCount == 0) adapter.addHeaderView(headerView)
        headerView.findViewById<TextView>(R.id.tv_no_comment).visibility = if (size == 0) View.VISIBLE else View.GONE
    }

    /**
     * Changes the empty_view only when a footer is attached: visible when joined, gone otherwise.
     */
    private fun setFooterView(isJoined: Boolean) {
        if (adapter.footerLayoutCount > 0)
            notDataView.findViewById<View>(R.id.empty_view).visibility = if (isJoined) View.VISIBLE else View.GONE
    }

    private fun talkList(type: Int, showProgressDialog: Boolean) {
        if (activity == null) return
        if (showProgressDialog) {
            // Accessing the lazy property binds and shows the skeleton
            skeletonScreen
        }
        val map = ArrayMap<String, Any>()
        map["pageNum"] = pageNum
        map["size"] = 20
        map["circleId"] = circleId
        map["type"] = type
        // Type 4 uses GOOD_POST_LIST. Types 1, 2 and 3 use CIRCLE_TALK_TALK.
        RequestHelper.doBaseRequest(activity!!, 0, map, null, if (type == 4) Urls.GOOD_POST_LIST else Urls.CIRCLE_TALK_TALK, object : RequestHelper.OnDataBack<List<PostBean>> {

            override fun onData(pData: List<PostBean>?, pIsMoreData: Boolean?, pDataCount: String?) {
                if (showProgressDialog) {
                    skeletonScreen.hide()
                }

                // A type 3 response never touches the list, paging or footer.
                if (type == 3) {
                    if (pData != null && pData.isNotEmpty()) {
                        setHeaderView(pData[0])
                    }
                } else {
                    if (pData != null) {
                        // map is used only for its side effect on each post, and the resulting
                        // list is dropped.
                        pData.map {
                            it.userRole = userRole
                        }
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                            setHeaderView(pData.size)
                        } else {
                            val count = adapter.data.size
                            // Existing items come first, and distinctBy keeps the first copy, so
                            // the new tail holds only unseen ids. For example, with ids 1..20
                            // already shown and a page of 19..38, the merge gives 38 items and
                            // takeLast(18) adds 21..38.
                            val data = listOf(adapter.data, pData).flatMap { it.toList() }.distinctBy { "id:${it.id}" }
                            adapter.addData(data.takeLast(data.size - count))
                        }
                    } else {
                        // A null response clears the list even on a load-more page.
                        adapter.setNewData(ArrayList())
                        setHeaderView(0)
                    }

                    finishRefresh()
                    finishLoadmore(0)
                    // A user who has not joined gets one page only, with the footer added once
                    // there is data. A joined user pages on while the server reports more, and
                    // null counts as no more.
                    if (!isJoined) {
                        hasMorePages = false
                        if (adapter.data.isNotEmpty() && adapter.footerLayoutCount == 0) {
                            adapter.addFooterView(notDataView)
                        }
                    } else {
                        hasMorePages = pIsMoreData ?: false
                        if (pIsMoreData == true) {
                            adapter.removeAllFooterView()
                        } else {
                            if (adapter.data.isNotEmpty() && adapter.footerLayoutCount == 0) {
                                adapter.addFooterView(notDataView)
                            }
                        }
                    }

                    setFooterView(isJoined)
                }
            }

            override fun onFail(pResultStatus: ResultStatusBean?) {
                if (showProgressDialog) {
                    skeletonScreen.hide()
                }
                if (pResultStatus != null) {
                    AppUtil.showShort(pResultStatus.message)
                }
                finishRefresh()
                finishLoadmore(0)
                // Rolled back so the next load-more asks for the same page again. A failed first
                // page keeps 1.
                if (pageNum > 1) pageNum -= 1
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshTalkList(params: EventBusNotice.RefreshTalkList) {
        // Scrolls to the top before the reload with the skeleton.
        view?.findViewById<RecyclerView>(R.id.recyclerView)!!.scrollToPosition(0)
        updateList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
        // Matches on both id and type and toggles myLiked. An unlike lowers the count but never
        // below 0: 5 becomes 4, and 0 stays 0. A like adds 1. The "like" payload asks the adapter
        // for a partial rebind. forEachIndexed is inline, so return leaves the whole handler after
        // the first match.
        adapter.data.forEachIndexed { index, post ->
            if (params.id == post.id && params.type == post.type) {
                val flag = !post.myLiked
                val count = post.likeCount
                val likeCount = if (!flag) {
                    if (count > 0) post.likeCount - 1 else 0
                } else {
                    post.likeCount + 1
                }
                post.myLiked = flag
                post.likeCount = likeCount
                adapter.notifyItemChanged(index + adapter.headerLayoutCount, "like")
                return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncDeletePost(params: EventBusNotice.SyncDeletePost) {
        // Removes only the first match. When the list becomes empty, the footer goes and the "no
        // comment" text shows.
        adapter.data.forEachIndexed { position, post ->
            if (params.id == post.id && params.type == post.type) {
                adapter.remove(position)
                if (adapter.data.size == 0) {
                    adapter.removeAllFooterView()
                    setHeaderView(adapter.data.size)
                }
                return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTopPost(params: EventBusNotice.TopPost) {
        // Only tab 0 sends the type 3 header request, so only it reloads.
        if (index == 0) {
            updateList()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPerfectPost(params: EventBusNotice.PerfectPost) {
        // Matches on id alone, unlike the like and delete handlers, which also compare type.
        adapter.data.forEachIndexed { position, post ->
            if (params.id == post.id) {
                post.excellent = params.isPerfect
                adapter.notifyItemChanged(position + adapter.headerLayoutCount)
                return
            }
        }
    }


}
