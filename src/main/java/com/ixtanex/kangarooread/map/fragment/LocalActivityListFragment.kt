/*
 * Shows a paged list of nearby activities fetched from the search-near-activity URL, with a
 * skeleton placeholder over the first load. initView sends the first request with the skeleton;
 * pull-to-refresh resets pageNum to 1 and load-more increments it, and both reuse
 * getAroundCityCircleList without the skeleton. The callback replaces the data on page 1 and
 * appends otherwise, adds a no-data footer once the last page is reached, and shows an empty view
 * when the data is null or page 1 is empty. Tapping a row opens that activity's detail screen by
 * its id.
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
import com.ethanhua.skeleton.Skeleton
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.circle.adapter.ActivityListAdapter
import com.ixtanex.kangarooread.member.entity.ActivityBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.LinearTopItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout

class LocalActivityListFragment : BaseListFragment(){

    /**
     * Lazy, so it binds to the RecyclerView only on first use from initView; the callbacks call
     * hide() only when showSkeletonScreen was true, so hide never creates a fresh skeleton.
     */
    private val skeletonScreen by lazy {
        Skeleton.bind(view?.findViewById<RecyclerView>(R.id.recyclerView))
            .adapter(adapter)
            .load(R.layout.item_skeleton_news)
            .show()
    }

    private val adapter by lazy { ActivityListAdapter() }

    /**
     * Inflated with the RecyclerView's parent for layout params but not attached (false), since
     * the adapter attaches it as a footer.
     */
    private val footerView : View by lazy {
        val inflate = LayoutInflater.from(activity)
        inflate.inflate(R.layout.no_data_view,view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup,false)
    }

    private val emptyView : View by lazy {
        val inflate = LayoutInflater.from(activity)
        inflate.inflate(R.layout.empty_textview,view?.findViewById<RecyclerView>(R.id.recyclerView)!!.parent as ViewGroup,false)
    }

    override fun initData() {
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration {
        return LinearTopItemDecoration(ConvertUtils.dp2px(25f))
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        getAroundCityCircleList(false)
    }

    override fun onLoadmore(refreshLayout: RefreshLayout) {
        pageNum++
        getAroundCityCircleList(false)
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun initView() {
        setEnableLoadmore(false)

        setEmptyView()

        getAroundCityCircleList(true)

        adapter.setOnItemClickListener { adapter, _, i ->
            val item = adapter.data[i] as ActivityBean
            IntentHelper.showOfflineActivityDetailActivity(context,item.id)
        }
    }

    private fun setEmptyView(){
        // Runs before the first request so the empty view already has its text if page 1 comes
        // back empty.
        emptyView.findViewById<TextView>(R.id.tv_empty_msg).text = "暂无数据"
    }

    private fun getAroundCityCircleList(showSkeletonScreen : Boolean) {
        // Returns early when detached, because the request below needs a non-null activity.
        if(activity == null){
            return
        }

        if(showSkeletonScreen){
            // first access creates and shows the skeleton
            skeletonScreen
        }

        val requestMap = ArrayMap<String, Any>()
        requestMap["pageNum"] = pageNum
        requestMap["size"] = size
        RequestHelper.doBaseRequest(
            activity!!,
            0,
            requestMap,
            null,
            Urls.SEARCH_NEAR_ACTIVITY,
            object : RequestHelper.OnDataBack<List<ActivityBean>> {
                // hasMore may be null, which is handled as "no more pages".
                override fun onData(pData: List<ActivityBean>?, hasMore: Boolean?, dataCount: String?) {
                    if(showSkeletonScreen){
                        skeletonScreen.hide()
                    }
                    finishLoadmore(0)
                    finishRefresh()
                    if (pData != null) {
                        // Page 1 replaces the list: after three pages, a refresh leaves only the
                        // new first page.
                        if (pageNum == 1) {
                            adapter.setNewData(pData)
                            // The empty view is set only when page 1 is empty; an empty later page
                            // just appends nothing.
                            if (pData.isEmpty()) {
                                adapter.emptyView = emptyView
                            }
                        } else {
                            adapter.addData(pData)
                        }
                        // Stores the paging state for the base list fragment, with a null hasMore
                        // counting as false.
                        hasMorePages = hasMore ?: false
                        if (hasMore == true) {
                            adapter.removeAllFooterView()
                        } else {
                            // Adds the footer only once (count 0) and only when items exist, so an
                            // empty list shows the empty view rather than the footer.
                            if (adapter.footerLayoutCount == 0 && adapter.data.size > 0)
                                adapter.addFooterView(footerView)
                        }
                    } else {
                        // A null payload clears the list on any page and shows the empty view.
                        adapter.setNewData(ArrayList<ActivityBean>())
                        adapter.emptyView = emptyView
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if(showSkeletonScreen){
                        skeletonScreen.hide()
                    }
                    // Both spinners stop on failure too, so the list never stays stuck loading;
                    // pageNum is rolled back.
                    finishLoadmore(0)
                    finishRefresh()
                    // Guarded at 1: going from page 2 to 3 and failing returns to 2, while a
                    // failed refresh stays on page 1.
                    if (pageNum > 1) pageNum--
                    if (resultStatus != null) {
                        // A toast appears only when a status object is passed; otherwise the
                        // failure is silent.
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )
    }
}
