/*
 * Shows a paged list of nearby story corners fetched from the SEARCH_NEAR_ORGANIZATION endpoint.
 * initView loads page 1 under a skeleton, refresh resets pageNum to 1, and load-more raises it.
 * getAroundCityCircleList sends pageNum and size and merges the reply into the adapter. Because
 * the callback decides between replacing and appending from pageNum at reply time, that inherited
 * counter is shared between the trigger and the response. Rows get a fixed top gap, the empty and
 * end-of-list views are inflated lazily, and a tapped row opens that story corner's detail screen.
 */
package com.ixtanex.kangarooread.map.fragment

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.circle.adapter.StoryCornerListAdapter
import com.ixtanex.kangarooread.map.entity.StoryCornerBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class LocalStoryCornerListFragment : BaseListFragment() {

    /**
     * The first read binds the skeleton to the list and shows it immediately, so this needs the
     * fragment's view to exist already.
     */
    private val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        Skeleton.bind(view?.findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(adapter)
            .load(R.layout.item_skeleton_news)
            .show()
    }

    /**
     * The list's parent supplies layout params only; the view is not attached here, and the !!
     * requires that the fragment's view exists when this is first read.
     */
    private val footerView: View by lazy {
        LayoutInflater.from(activity)
                .inflate(R.layout.no_data_view, view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup, false)
    }

    private val emptyView: View by lazy {
        LayoutInflater.from(activity)
                .inflate(R.layout.empty_textview, view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup, false)
    }

    private val adapter: StoryCornerListAdapter by lazy {
        StoryCornerListAdapter()
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        // The gap is 25dp converted to pixels for the device's screen density.
        return LinearTopItemDecoration(ConvertUtils.dp2px(25f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        getAroundCityCircleList(false)
    }

    /**
     * The page is raised before the request and is restored if the request fails.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum = pageNum + 1
        getAroundCityCircleList(false)
    }

    override fun initView() {
        setEnableLoadmore(false)
        // Forces emptyView to inflate now, with its tip text set, so it is ready whenever a reply
        // needs it.
        setEmptyView()

        getAroundCityCircleList(true)

        // Here adapter is the listener's own parameter, and each item at position is cast to
        // StoryCornerBean to get the id to open.
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as StoryCornerBean
            IntentHelper.showStoryCornerDetailActivity(context, item.id)
        }
    }

    private fun setEmptyView() {
        emptyView.findViewById<TextView>(R.id.tvEmptyTip).text = "暂无数据"
    }

    /**
     * 获取附近故事角
     */
    private fun getAroundCityCircleList(showSkeletonScreen: Boolean) {
        if (activity == null) {
            return
        }
        if (showSkeletonScreen) {
            // Evaluating the lazy property is the step that shows the skeleton; the callbacks hide
            // it only under this same flag, so a refresh or load-more never creates one.
            skeletonScreen
        }
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.SEARCH_NEAR_ORGANIZATION, object : RequestHelper.OnDataBack<List<StoryCornerBean>> {
            override fun onData(pData: List<StoryCornerBean>?, hasMore: Boolean?, dataCount: String?) {
                if (showSkeletonScreen) {
                    skeletonScreen.hide()
                }
                finishLoadmore(0)
                finishRefresh()
                if (pData != null) {
                    // On page 1 the rows are replaced and an empty reply shows the empty view; on
                    // page 2 or later the items are appended after the rows already shown.
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                        if (pData.isEmpty()) {
                            adapter.emptyView = emptyView
                        }
                    } else {
                        adapter.addData(pData)
                    }
                    // A missing hasMore is treated as false.
                    setHasMorePages(hasMore ?: false)
                    if (hasMore != null && hasMore) {
                        adapter.removeAllFooterView()
                    } else {
                        // The check on footerLayoutCount keeps the footer from being added twice
                        // across pages, and the size check keeps it off an empty list.
                        if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                            adapter.addFooterView(footerView)
                        }
                    }
                } else {
                    // With no list at all, every row is dropped and the empty view is shown, even
                    // during load-more.
                    adapter.setNewData(ArrayList())
                    adapter.emptyView = emptyView
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showSkeletonScreen) {
                    skeletonScreen.hide()
                }
                finishLoadmore(0)
                finishRefresh()
                // The guard keeps pageNum at 1 or above: a failed refresh leaves it at 1, and a
                // failed request for page 4 sets it back to 3.
                if (pageNum > 1) {
                    pageNum = pageNum - 1
                }
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }

        })
    }

    override fun initData() {
    }
}
