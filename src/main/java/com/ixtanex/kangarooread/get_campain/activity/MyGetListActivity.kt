/*
 * Shows the orders returned by Urls.GET_MY_GET_ORDER as a single, unpaged list on
 * BaseListActivity. onCreate sets up the screen, turns off load-more and sends the first request,
 * and pull-to-refresh sends the same request again. Each response replaces the adapter's data in
 * full and attaches emptyView when the list is null or empty. A failure stops the refresh
 * indicators and shows the server message as a toast. Tapping a row opens the detail screen for
 * that order's id.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.get_campain.entity.GetOrderBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

class MyGetListActivity : BaseListActivity() {
    /**
     * One adapter instance is shared by setAdapter, the response callback and the click listener,
     * and it starts empty.
     */
    private val adapter by lazy { MyGetAdapter(ArrayList()) }
    /**
     * Inflated against the RecyclerView's parent with attachToRoot false, so it gets that parent's
     * layout params without being added to it. Because it is looked up with findViewById, it must
     * first be accessed after the content view exists.
     */
    private val emptyView by lazy {
        layoutInflater.inflate(
            R.layout.empty_all_page,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }
    override fun getActionBarBackgroundColor(): Int {
        return 0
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

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        getMyGetOrder()
    }

    /**
     * Left empty because onCreate turns off load-more and the request has no paging.
     */
    override fun onLoadmore(refreshLayout: RefreshLayout?) {
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "我的Get"
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableLoadmore(false)
        // Forces the lazy inflation and sets the empty text before any response can attach the
        // view.
        setEmptyView()
        getMyGetOrder()

        adapter.setOnItemClickListener { adapter, view, position ->
            val getOrderBean = adapter.data[position] as GetOrderBean
            IntentHelper.showGetDetailActivity(applicationContext,getOrderBean.id,1)
        }
    }

    private fun setEmptyView() {
        val tvContent = emptyView.findViewById<TextView>(R.id.tvContent)
        tvContent.text = "暂无订单"

    }

    private fun getMyGetOrder() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.GET_MY_GET_ORDER,
            object : RequestHelper.OnDataBack<List<GetOrderBean>> {
                override fun onData(pData: List<GetOrderBean>?, hasMore: Boolean?, dataCount: String?) {
                    finishRefresh()
                    finishLoadmore()
                    // setNewData replaces the list, so refreshes never append. A null result keeps
                    // the previous rows but still sets emptyView.
                    if (pData != null){
                        adapter.setNewData(pData)
                        if (pData.isEmpty()){
                            adapter.emptyView = emptyView
                        }

                    }else{
                        adapter.emptyView = emptyView
                    }

                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    finishRefresh()
                    finishLoadmore()
                    // A null status only stops the indicators, with no message.
                    if (resultStatus != null) {
                        Toast.makeText(applicationContext, resultStatus.message, Toast.LENGTH_SHORT).show()
                    }
                }

            })
    }


}
