/*
 * Lists the user's withdrawal requests in a pull-to-refresh list built on BaseListActivity.
 * onCreate turns off load-more and calls autoRefresh, so every refresh goes through onRefresh to
 * userWithdrawList. userWithdrawList replaces the adapter's data with the full list and ends the
 * refresh whether the request succeeds or fails. Each row is bound by its result code: 0 counts as
 * pending, 10 as success and any other value as failure. That code chooses the status text, its
 * color and the label of the second time line.
 */
package com.ixtanex.kangarooread.member.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.WithdrawRecordBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout

class WithdrawRecordActivity : BaseListActivity() {

    /**
     * Created lazily, so it is first built when the base class asks for it through setAdapter.
     */
    private val adapter by lazy {
        object : CommonAdapter<WithdrawRecordBean>(R.layout.item_withdraw_record, arrayListOf()) {
            @SuppressLint("SetTextI18n")
            override fun convert(
                helper: BaseViewHolder,
                item: WithdrawRecordBean?
            ) {
                // A null item leaves the row's views as they were.
                item?.let {
                    helper.setText(R.id.tv_withdraw_amount, "申请提现 ${AppUtil.subZeroAndDot(it.amount.toString())}")
                            .setText(R.id.tv_status,
                                if (it.result == 0) {
                                    "审核中"
                                } else if (it.result == 10) {
                                    "审核成功"
                                } else {
                                    "审核失败"
                                }
                            )
                            .setTextColor(R.id.tv_status,
                                if (it.result == 0) {
                                    // Colors follow the same three-way split on result as the
                                    // status text above.
                                    Color.parseColor("#9F5828")
                                } else if (it.result == 10) {
                                    Color.parseColor("#FF4041")
                                } else {
                                    Color.parseColor("#999999")
                                }
                            )
                            .setText(R.id.tv_arrived_amount, "到账：${AppUtil.subZeroAndDot(it.amount.toString())}")
                            .setText(R.id.tv_duty_amount, "手续费：${AppUtil.subZeroAndDot(it.serviceCharge.toString())}")
                            .setText(R.id.tv_apply_time, "申请时间：${DateUtils.getDate2String(it.createTimeMill, "yyyy年MM月dd日HH:mm")}\n${ if (it.result == 0) "预计审核时间：" else "审核时间：" }${DateUtils.getDate2String(it.auditTimeMill, "yyyy年MM月dd日HH:mm")}")

                }
            }
        }
    }

    private val emptyView by lazy {
        // Inflated against the RecyclerView's parent so it gets that parent's layout params, but
        // not attached; the adapter attaches it. Being lazy, findViewById runs only after the
        // layout is set.
        layoutInflater.inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    override fun getActionBarTitle() = "提现申请记录"

    override fun getActionBarBackgroundColor() = 0

    override fun isImmerse() = true

    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun registerEventbus() = false

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        userWithdrawList()
    }

    /**
     * Load-more is turned off in onCreate, so the whole list comes from the single refresh
     * request.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout?) {
        // do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setBackgroundColor(Color.parseColor("#F8F8F8"))
        setEnableLoadmore(false)
        // Starts the first load by triggering onRefresh.
        autoRefresh()
    }

    /**
     * 获取提现申请记录
     */
    private fun userWithdrawList() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.USER_WITHDRAW_LIST,
            object : RequestHelper.OnDataBack<List<WithdrawRecordBean>> {
                override fun onFail(resultStatus: ResultStatusBean?) {
                    // The refresh is ended on failure too, so the spinner does not keep running.
                    finishRefresh()
                    if (resultStatus != null) AppUtil.showShort(resultStatus.message)
                }

                override fun onData(
                    pData: List<WithdrawRecordBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // A null response keeps the previous rows, e.g. a refresh that returns null
                    // after a good load still shows the old list.
                    pData?.let { adapter.setNewData(it) }
                    // The empty view is checked after the update; the same lazily inflated view is
                    // reused on every empty refresh.
                    if (adapter.data.isEmpty()) {
                        adapter.setEmptyView(emptyView)
                    }
                    finishRefresh()
                }
            }
        )
    }
}
