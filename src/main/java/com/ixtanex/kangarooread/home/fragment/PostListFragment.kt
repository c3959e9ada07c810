/*
 * Loads a paged list of posts for one post type and shows them through a PostHomePageAdapter. The
 * type comes from the "TYPE" argument in initData. Refresh sets the page to 1 and load-more moves
 * it forward, and both go through talkList. On success, talkList replaces or appends the adapter
 * data and updates the end-of-list footer; on failure it rolls the page back. EventBus handlers
 * run on the main thread and change the already-loaded items in place, toggling likes or removing
 * deleted posts.
 */
package com.ixtanex.kangarooread.home.fragment

import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.home.adapter.PostHomePageAdapter
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PostListFragment: BaseListFragment() {

    var type = 0
    val adapter: PostHomePageAdapter by lazy { PostHomePageAdapter(1) }

    override fun initView() {
        setEnableOverScrollDrag(false)
        autoRefresh()
        size = 20
    }

    override fun initData() {
        arguments?.let {
            type = it.getInt("TYPE")
        }
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    public override fun onRefresh(refreshlayout: RefreshLayout) {
        pageNum = 1
        talkList(type, pageNum, size)
    }

    public override fun onLoadmore(refreshlayout: RefreshLayout) {
        // The page number is advanced before the request; a failed load-more rolls it back.
        pageNum = pageNum + 1
        talkList(type, pageNum, size)
    }

    fun refreshList() {
        pageNum = 1
        talkList(type, pageNum, size)
    }

    private fun talkList(type: Int, pageNum: Int, size: Int) {
        // The request needs a non-null activity, and activity!! below would throw, so a detached
        // fragment logs the problem and sends no request.
        if (activity == null) {
            Logs.loge("debug", "PostListFragment activity == null")
            return
        }
        val map: MutableMap<String, Any> = ArrayMap()
        map["pageNum"] = pageNum
        map["size"] = size
        RequestHelper.doBaseRequest(activity!!, 0, map, arrayOf(type.toString()), Urls.TALK_LIST, object : RequestHelper.OnDataBack<List<PostBean>> {
            override fun onData(pData: List<PostBean>?, hasMore: Boolean?, dataCount: String?) {
                // A null payload leaves the list unchanged, but the refresh and load-more
                // indicators are still finished below.
                if (pData != null) {
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                    } else {
                        val lastSize = adapter.data.size
                        // merge with the current items, drop duplicates, and append only the new tail
                        val distinctList = arrayOf(adapter.data, pData).flatMap { it }.distinctBy { "id:${it.id}," +
                                "type:$type" }
                        adapter.addData(distinctList.takeLast(distinctList.size - lastSize))
                    }
                }
                finishRefresh()
                finishLoadmore()
                // A null hasMore is treated as no more pages. The footerLayoutCount check stops
                // notDataView from being added twice across repeated loads.
                setHasMorePages(hasMore ?: false)
                if (hasMore == true) {
                    adapter.removeAllFooterView()
                } else if (adapter.footerLayoutCount == 0) {
                    adapter.addFooterView(notDataView)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
                // The roll-back happens only if the fragment's page still matches this request's
                // page. Example: if page 3 fails while pageNum is 3, pageNum becomes 2. If a
                // refresh has already reset pageNum to 1, it is left alone.
                if (pageNum > 1 && this@PostListFragment.pageNum == pageNum) {
                    this@PostListFragment.pageNum = pageNum - 1
                }
                finishRefresh()
                finishLoadmore()
            }
        })
    }

    /**
     * Inflated against the RecyclerView's parent for layout params only, without attaching it. The
     * first use must come after the view exists, or the !! throws.
     */
    val notDataView: View by lazy {
        layoutInflater.inflate(R.layout.no_data_view, view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun onSyncLikes(params: EventBusNotice.SyncLikes) {
        // Only the first matching id and type pair is changed. The count never goes below 0:
        // unliking a post with a count of 0 leaves it at 0. The "like" payload asks for a partial
        // rebind.
        for ((index,data) in adapter.data.withIndex()) {
            if (params.id == data.id && params.type == data.type) {
                val newLiked = !data.myLiked
                var newNum = if (newLiked) data.likeCount + 1 else
                    if (data.likeCount > 0) data.likeCount - 1 else 0
                data.myLiked = newLiked
                data.likeCount = newNum
                adapter.notifyItemChanged(index, "like")
                return
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun onSyncDeletePost(params: EventBusNotice.SyncDeletePost) {
        for ((index,data) in adapter.data.withIndex()) {
            // The handler returns right after the removal, so the loop never keeps iterating a
            // list it has just shortened.
            if (params.id == data.id && params.type == data.type) {
                adapter.remove(index)
                return
            }
        }
    }

    override fun registerEventbus(): Boolean {
        return true
    }
}
