/*
 * Shows the card numbers bound to one order in a list screen with refresh and load-more turned
 * off. onCreate turns both off, adds a footer view to the adapter and then calls getList once.
 * getList sends the order id, read lazily from the intent's "id" extra, as the only string
 * argument of the GET_PHYSICAL_ORDER_BIND_DETAIL request. On success the returned strings replace
 * the adapter's data, and on failure the status message is passed to AppUtil.showShort.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout

class EntityCardHistoryListActivity : BaseListActivity() {

    /**
     * If the intent has no "id" extra this is 0, and that 0 is still sent in the request.
     */
    private val orderId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    private val adapter: CardNoAdapter by lazy { CardNoAdapter(ArrayList()) }

    /**
     * The view is inflated against the RecyclerView's parent only to get layout parameters;
     * attachToRoot is false, so the footer is added to the adapter, not to that parent.
     */
    private val footerView: View by lazy {
        layoutInflater.inflate(
            R.layout.empty_layout_20dp,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(applicationContext)
    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun setAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    /**
     * Left empty because onCreate turns off refresh and load-more, so getList loads the data only
     * once.
     */
    override fun onRefresh(refreshlayout: RefreshLayout) {
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }

    override fun getActionBarTitle(): String {
        return "实体卡卡号列表"
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        adapter.addFooterView(footerView)
        getList()
    }

    private fun getList() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            arrayOf(orderId.toString()),
            Urls.GET_PHYSICAL_ORDER_BIND_DETAIL,
            object : RequestHelper.OnDataBack<List<String>> {
                override fun onData(
                    pData: List<String>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // A null payload keeps the current list, which starts empty; a non-null
                    // payload replaces it, even when that payload is an empty list.
                    pData?.let { adapter.setNewData(it) }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(resultStatus.message) }
                }
            })
    }

}
