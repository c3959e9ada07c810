/*
 * Shows a paged list of nearby circles: initView shows a skeleton and asks for page 1,
 * pull-to-refresh resets to page 1, and load-more asks for the next page, all through
 * getAroundCityCircleList. The inherited pageNum and size fields are sent with every request. The
 * callback reads pageNum again when the reply arrives to choose between replacing and appending
 * rows. Lazily built skeleton, empty and footer views are attached to the adapter as results come
 * in, and tapping a row opens that circle's detail screen.
 */
package com.ixtanex.kangarooread.map.fragment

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
import com.ixtanex.kangarooread.circle.adapter.SameCityCircleAdapter
import com.ixtanex.kangarooread.map.entity.LocalCircleBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class LocalCircleListFragment : BaseListFragment() {

    /**
     * Reading this property for the first time binds the skeleton over the list and shows it at
     * once, so it must only be touched after the fragment's view exists.
     */
    private val skeletonScreen: RecyclerViewSkeletonScreen by lazy {
        Skeleton.bind(view?.findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(adapter)
            .load(R.layout.item_skeleton_news)
            .show()
    }

    private val adapter: SameCityCircleAdapter by lazy {
        SameCityCircleAdapter()
    }

    /**
     * Inflated against the list's parent only to get layout params, not attached; the !! means the
     * first read must happen after the view exists.
     */
    private val footerView: View by lazy {
        LayoutInflater.from(activity)
                .inflate(R.layout.no_data_view, view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup, false)
    }

    private val emptyView: View by lazy {
        LayoutInflater.from(activity)
                .inflate(R.layout.empty_textview, view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup, false)
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        getAroundCityCircleList(false)
    }

    /**
     * Advances the page before requesting, so a page of 2 or more makes onData append. A failed
     * load rolls the page back.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum = pageNum + 1
        getAroundCityCircleList(false)
    }

    override fun initView() {
        setEnableLoadmore(false)
        // Touching emptyView here inflates it and sets its tip text before any result can attach
        // it to the adapter.
        setEmptyView()

        getAroundCityCircleList(true)

        // The lambda's adapter parameter shadows the field; position indexes its current data,
        // which is cast to LocalCircleBean.
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as LocalCircleBean
            IntentHelper.showCircleDetailActivity(context, item.id)
        }
    }

    private fun setEmptyView() {
        emptyView.findViewById<TextView>(R.id.tvEmptyTip).text = "暂无数据"
    }

    /**
     * 获取同城圈子
     */
    private fun getAroundCityCircleList(showSkeletonScreen: Boolean) {
        if (activity == null) {
            return
        }
        if (showSkeletonScreen) {
            // A bare read of the lazy property is what creates and shows the skeleton; hide is
            // later called only when this flag is true, so the callbacks never build the skeleton
            // just to hide it.
            skeletonScreen
        }
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        RequestHelper.doBaseRequest(activity!!, 0, params, null, Urls.SEARCH_NEAR_CIRCLE, object : RequestHelper.OnDataBack<List<LocalCircleBean>> {
            override fun onData(pData: List<LocalCircleBean>?, hasMore: Boolean?, dataCount: String?) {
                if (showSkeletonScreen) {
                    skeletonScreen.hide()
                }
                finishLoadmore(0)
                finishRefresh()
                if (pData != null) {
                    // Page 1 replaces the rows, so a refresh that returns zero items shows the
                    // empty view; later pages append, e.g. page 2's items go after page 1's.
                    if (pageNum == 1) {
                        adapter.setNewData(pData)
                        if (pData.isEmpty()) {
                            adapter.emptyView = emptyView
                        }
                    } else {
                        adapter.addData(pData)
                    }
                    // A null hasMore counts as no more pages.
                    setHasMorePages(hasMore ?: false)
                    if (hasMore != null && hasMore) {
                        adapter.removeAllFooterView()
                    } else {
                        // The footer is added at most once and only under a non-empty list, so the
                        // end marker never appears alongside the empty view.
                        if (adapter.footerLayoutCount == 0 && adapter.data.size > 0) {
                            adapter.addFooterView(footerView)
                        }
                    }
                } else {
                    // A null list clears all rows, whatever page was requested.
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
                // Page 1 is never lowered, so a failed refresh stays on 1 rather than 0, while a
                // failed load of page 3 goes back to 2.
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
