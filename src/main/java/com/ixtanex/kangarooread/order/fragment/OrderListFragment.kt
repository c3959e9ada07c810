/*
 * Shows one tab of a paged order list. The tab comes from the "INDEX" argument, which onCreateView
 * stores in position and which picks the list URL. Pull-to-refresh resets pageNum to 1 and
 * load-more increments it, and both call getOrderList. Its callback replaces the adapter data on
 * page 1 and appends it on later pages. The response's hasMore flag sets the base class's paging
 * state and decides whether the no-data footer is shown. A ConfirmBagSuccess event reloads only
 * tab 0.
 */
package com.ixtanex.kangarooread.order.fragment

import android.os.Bundle
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.order.adapter.OrderAdapter
import com.ixtanex.kangarooread.order.entity.OrderBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.scwang.smartrefresh.layout.api.RefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderListFragment : BaseListFragment() {

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun initView() {
        autoRefresh()
    }

    /**
     * Inflated on first use against the RecyclerView's parent, without attaching, so it needs the
     * fragment's view to exist; every footer call below first checks view != null.
     */
    private val notDataView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.no_data_view,
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.parent as ViewGroup,
            false
        )
    }

    private val adapter: OrderAdapter by lazy {
        OrderAdapter(requireContext(), ArrayList())
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }


    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Page numbering starts at 1, and page 1 is what makes getOrderList's callback replace the
        // data instead of appending it.
        pageNum = 1
        getOrderList()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
        // If this page's request fails, pageNum stays advanced and onFail turns paging off.
        pageNum = pageNum + 1
        getOrderList()
    }

    override fun initData() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs before super.onCreateView so the tab index is set before the base view setup; with
        // no arguments the tab stays 0.
        if (arguments != null) {
            position = requireArguments().getInt("INDEX")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private var position: Int = 0
    private fun getOrderList() {
        if (activity == null) return
        // Indexes 0 to 3 each pick their own list URL, and any other value falls back to the same
        // URL as 0.
        val url: String = when (position) {
            0 -> Urls.ORDER_LIST_ALL
            1 -> Urls.ORDER_LIST_PAYING
            2 -> Urls.ORDER_LIST_RECEIVING
            3 -> Urls.ORDER_LIST_RETURN
            else -> Urls.ORDER_LIST_ALL

        }
        // Sends the current page number and the base class's page size.
        val params = ArrayMap<String, Any>()
        params["pageNum"] = pageNum
        params["size"] = size
        RequestHelper.doBaseRequest(
            requireActivity(),
            0,
            params,
            null,
            url,
            object : RequestHelper.OnDataBack<List<OrderBean>?> {
                override fun onData(
                    pData: List<OrderBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // Both indicators are ended because either refresh or load-more may have
                    // started this request.
                    finishRefresh()
                    finishLoadmore()
                    if (pData != null) {
                        if (pageNum == 1) {
                            // Items of type 999 or 4 are dropped before display, so a page can
                            // show fewer rows than size.
                            adapter?.setNewData(pData.filter { it.getItemType() != 999 && it.getItemType() != 4 })
                        } else {
                            adapter?.addData(pData.filter { it.getItemType() != 999 && it.getItemType() != 4 })
                        }
                    }
                    // A null hasMore counts as no more pages.
                    setHasMorePages(hasMore ?: false)
                    if (hasMore == true) {
                        adapter.removeAllFooterView()
                    } else {
                        // With no more pages the no-data footer is added once, guarded by
                        // footerLayoutCount == 0, even when the list already holds rows.
                        if (adapter.footerLayoutCount == 0 && activity != null && view != null) {
                            adapter.addFooterView(notDataView)
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    finishRefresh()
                    finishLoadmore()
                    setHasMorePages(false)
                    // On failure the footer is added only if the list is empty, so a failed
                    // load-more keeps the existing rows without it.
                    if (adapter.footerLayoutCount == 0 && adapter.data.size == 0 && activity != null && view != null) {
                        adapter.addFooterView(notDataView)
                    }
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            }
        )

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConfirmBagSuccess(params: EventBusNotice.ConfirmBagSuccess) {
        if (position == 0) {
            autoRefresh()
        }
    }

    /**
     * Opts into event bus registration so onConfirmBagSuccess can receive events.
     */
    override fun registerEventbus(): Boolean {
        return true
    }
}
