/*
 * Lists the transfer records of cards the user has sent, and lets the user take back a sent card.
 * onRefresh fetches the records, wraps the whole list in one RealTransferBean and gives it to the
 * adapter as a single row, so the adapter draws one group with a nested list of records. initData
 * turns off load-more, so one request holds every record. TransferDetailAdapter calls
 * showRecycleCardDialog with a record id. Confirming the dialog sends a recycle request, and a
 * true result starts another refresh that reloads the list.
 */
package com.ixtanex.kangarooread.buy_card.fragment

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_fragment.BaseListFragment
import com.ixtanex.kangarooread.buy_card.entity.RealTransferBean
import com.ixtanex.kangarooread.buy_card.entity.TransferBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout

class SendCardDetailFragment : BaseListFragment() {

    /**
     * Starts with an empty list. getTransferCardRecord replaces its data through setNewData.
     */
    private val adapter by lazy {
        TransferDetailAdapter(this, mutableListOf())
    }
    /**
     * Inflated against the RecyclerView's parent without being attached to it. Because of view!!,
     * this can only be read while the fragment has a view, which is why both request callbacks
     * check view before using it.
     */
    private val emptyView by lazy {
        LayoutInflater.from(cacheActivity).inflate(R.layout.empty_view, view!!.findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun registerEventbus(): Boolean = false

    override fun initView() {
        autoRefresh()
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

    override fun initData() {
        setEnableLoadmore(false)
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        getTransferCardRecord()
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {
    }

    /**
     * Public so that TransferDetailAdapter can open it from a nested row's recycle button.
     * Cancelling does nothing; only the OK button sends the recycle request.
     */
    fun showRecycleCardDialog(id: Int) {
        val dialogContent = DialogContent()
        dialogContent.title = "马上收回此卡？"
        dialogContent.content = "收回后用户领取时会提醒此卡已过期"
        dialogContent.showCancelBtn = true
        dialogContent.ok = "收回"
        dialogContent.cancel = "不收回"
        CommonDialogFragment.newInstance(dialogContent).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
            override fun onClickOk() {
                recycleTransferCardRecord(id)
            }

            override fun onClickCancel() {
            }
        }).show(childFragmentManager, "CommonDialogFragment")
    }

    private fun getTransferCardRecord() {
        // A non-empty result always becomes exactly one adapter row. For example, three
        // TransferBeans give adapter data of size 1 whose transferBeanList holds all three.
        RequestHelper.doBaseRequest(activity!!, 0, null, null, Urls.GET_TRANSFER_CARD_RECORD, object : RequestHelper.OnDataBack<List<TransferBean>> {
            override fun onData(pData: List<TransferBean>?, hasNextPage: Boolean?, dataCount: String?) {
                if (pData != null && pData.isNotEmpty()) {
                    val realTransferBean = RealTransferBean(pData.toMutableList())
                    adapter.setNewData(mutableListOf(realTransferBean))
                } else if (view != null) {
                    // Empty or null data shows the empty view; the view check keeps the lazy
                    // inflation from running when the fragment's view does not exist.
                    adapter.emptyView = emptyView
                }
                // Refresh is finished here and in the failure path.
                finishRefresh()
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // The empty view is set only when nothing has been loaded yet, so a failed refresh
                // leaves the earlier list on screen.
                if (adapter.data.size == 0 && view != null) {
                    adapter.emptyView = emptyView
                }
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
                finishRefresh()
            }
        })
    }

    private fun recycleTransferCardRecord(tcrId: Int) {
        // The confirm click can arrive after the fragment has been detached; returning here keeps
        // the activity!! below from running without an activity.
        if (activity == null) {
            return
        }
        val urlParam = ArrayMap<String, Any>()
        urlParam["tcrId"] = tcrId
        // The record id is passed in the array argument of doBaseRequest. A false or null result
        // shows no message and does not refresh.
        RequestHelper.doBaseRequest(activity!!, 0, null, arrayOf(tcrId), Urls.RECYCLE_TRANSFER_CARD_RECORD, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasNextPage: Boolean?, dataCount: String?) {
                if (pData != null && pData) {
                    AppUtil.showShort("回收成功")
                    // Refreshing again reloads the records, so the list shows the recycled card's
                    // new state.
                    autoRefresh()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }
}
