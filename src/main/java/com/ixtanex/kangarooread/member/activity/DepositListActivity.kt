/*
 * Shows the user's deposit orders in a paged list under a header. onCreate turns off
 * pull-to-refresh, attaches the header and loads the first page; each load-more raises pageNum and
 * requests DEPOSIT_ORDER_LIST again with pageNum and size. A reply replaces the adapter data on
 * page 1 and appends on later pages, and it also toggles the header's no-data view. The header's
 * guarantee area opens a dialog that lists the deposit rules.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.DepositBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 我的押金
 */
class DepositListActivity : BaseListActivity() {
    /**
     * Nothing here subscribes to events.
     */
    override fun registerEventbus() = false

    override fun isImmerse() = true

    override fun getActionBarBackgroundColor() = Color.TRANSPARENT

    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun getActionBarTitle() = "我的押金"

    override fun setRecyclerViewLayoutManager() = LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    /**
     * Returns the lazy adapter, creating it on first access.
     */
    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    /**
     * pageNum goes up before the request, and onFail takes it back down.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout) {
        pageNum++
        getDepositList()
    }


    /**
     * Inflated against the list's parent so it gets layout params without being attached; it needs
     * the layout already set, which super.onCreate does before first use.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.header_deposit,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    private val adapter: CommonAdapter<DepositBean> by lazy {
        object : CommonAdapter<DepositBean>(R.layout.item_deposit, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: DepositBean?) {
                item?.let {
                    // When status is 50 the amount field shows fixed completion text and the time
                    // shows completeTimeStr; any other status shows statusStr and payTimeStr.
                    helper.setText(R.id.tv_deposit_title, it.cardName)
                        .setText(
                            R.id.tv_deposit_amount,
                            if (it.status == 50) "已完成" else it.statusStr
                        )
                        .setText(
                            R.id.tv_deposit_time,
                            if (it.status == 50) "完成时间：${it.completeTimeStr}" else "担保时间：${it.payTimeStr}"
                        )
                }
            }

        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundColor(Color.WHITE)
        setEnableRefresh(false)
        // The header is added before the first load so that setHeaderView acts on a view already
        // in the list.
        adapter.addHeaderView(headerView)
        getDepositList()
    }

    /**
     * size is the item count of the latest reply; 0 shows the no_data view. The click listener is
     * set again on each reply.
     */
    private fun setHeaderView(size: Int) {
        headerView.findViewById<View>(R.id.no_data).visibility =
            if (size > 0) View.GONE else View.VISIBLE
        headerView.findViewById<View>(R.id.fl_guarantee).setOnClickListener {
            //显示对话框
            val dialogContent = DialogContent()
            dialogContent.title = "由微信支付分进行服务保障"
            dialogContent.content =
                "1. 每激活1张订阅卡，需进行1次微信支付分授权；\n2. 微信支付分≥550分，免押金；\n3. 微信支付分＜550分，微信支付分收取￥199的服务押金；\n4. 订阅结束后，若无任何违约行为，支付的押金全额原路退回。"
            dialogContent.showCancelBtn = false
            dialogContent.ok = "知道了"
            dialogContent.gravity = Gravity.START
            // The dialog has no cancel button and left-aligned text.
            CommonDialogFragment.newInstance(dialogContent)
                .show(supportFragmentManager, "CommonDialogFragment")
        }
    }

    private fun getDepositList() {
        val params = ArrayMap<String, Any>()
        // Paging values sent to the server with each request.
        params["pageNum"] = pageNum
        params["size"] = size
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.DEPOSIT_ORDER_LIST,
            object : RequestHelper.OnDataBack<List<DepositBean>> {
                override fun onData(
                    pData: List<DepositBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    finishLoadmore()
                    finishRefresh()
                    // A null hasMore is treated as no more pages.
                    setHasMorePages((hasMore == true))
                    setHeaderView(pData?.size ?: 0)
                    pData?.let {
                        // Page 1 replaces the list, which also covers a reload from the start;
                        // later pages append.
                        if (pageNum == 1) {

                            adapter.setNewData(it)
                        } else {
                            adapter.addData(it)
                        }
                    }
                }

                // Loading and refresh indicators are stopped on failure too, so the list does not
                // stay stuck in a loading state; a failed later page is rolled back so it is requested again.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (pageNum > 1) pageNum--
                    dismissProgressDialog()
                    finishLoadmore()
                    finishRefresh()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }
                }
            }
        )
    }
}
