/*
 * Shows a month-by-month history of either points or account awards. The TYPE extra picks the
 * mode: 1, the default, means points, and any other value means awards. The type also sets the
 * title, the endpoint and which fields each row shows. Loading starts from autoRefresh in
 * onCreate, which leads to onRefresh and one of two requests; each replaces the adapter's data and
 * ends the refresh on both success and failure. Each month row holds a nested list that is visible
 * while the bean's show flag is true, and tapping the row header flips that flag and rebinds only
 * that position. For type 2 with a logged-in user above level 0, a second request decides whether
 * to add a right-hand action-bar link to a web page.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.member.entity.InfoBean
import com.ixtanex.kangarooread.member.entity.MonthDetailBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout

/**
 * 积分明细
 * */
class PointsDetailActivity : BaseListActivity() {

    /**
     * Read lazily from the intent, and a missing extra gives 1. Only the value 1 selects the
     * points fields. Only the value 2 also shows the secondary time line and can trigger the
     * intern check.
     */
    val type: Int by lazy {
        intent.getIntExtra("TYPE", 1)
    }

    private val adapter by lazy {
        object : CommonAdapter<MonthDetailBean>(R.layout.item_point_detail, mutableListOf()) {
            override fun convert(helper: BaseViewHolder, item: MonthDetailBean?) {
                item?.let {
                    // Type 1 pairs income with expend, and other types pair income with withdraw.
                    // The nested list is visible while show is true, and hidden otherwise.
                    // Registering rl_top lets the child-click listener in onCreate receive taps on
                    // the row header.
                    helper.setText(R.id.tv_date, it.monthDes)
                        .setText(
                            R.id.tv_income,
                            if (type == 1) "收入：" + it.income + "\n支出：" + it.expend
                            else "收入：" + it.income + "\n支出：" + it.withdraw
                        )
                        .setGone(R.id.rv_list, it.show)
                        .addOnClickListener(R.id.rl_top)
                    // The arrow turns 180 degrees while expanded and sits at 0 degrees while
                    // collapsed, matching the nested list's visibility.
                    helper.getView<ImageView>(R.id.iv_icon).rotation =
                        if (it.show) 180F else 0F
                    // A new layout manager and inner adapter are built on every bind, including
                    // the rebind after a toggle. The inner list is the month's points list for
                    // type 1, or its award list otherwise.
                    helper.getView<RecyclerView>(R.id.rv_list).layoutManager =
                        LinearLayoutManager(applicationContext)
                    helper.getView<RecyclerView>(R.id.rv_list).adapter =
                        object : CommonAdapter<InfoBean>(
                            R.layout.item_point_detail_info,
                            if (type == 1) it.mpPointsInfoItemList else it.awardInfoItemVoList
                        ) {
                            override fun convert(helper: BaseViewHolder, item: InfoBean?) {
                                item?.apply {
                                    // Inside this block, "it" still refers to the outer month
                                    // bean. So the divider check compares the inner row's position
                                    // with that month's list size. With three entries, positions 0
                                    // and 1 show the divider and position 2 hides it.
                                    helper.setText(R.id.tv_content, content)
                                        .setText(
                                            R.id.tv_points,
                                            if (type == 1) points else AppUtil.subZeroAndDot(
                                                amount
                                            )
                                        )
                                        .setText(
                                            R.id.tv_time,
                                            if (type == 1) time else statusDes
                                        )
                                        .setGone(
                                            R.id.v_line,
                                            if (type == 1) helper.adapterPosition != it.mpPointsInfoItemList.size - 1 else
                                                helper.adapterPosition != it.awardInfoItemVoList.size - 1
                                        )
                                        .setGone(R.id.tv_sub_time, type == 2)
                                        .setText(R.id.tv_sub_time, time)
                                    // The value view is selected only when the string starts with
                                    // "+", so "+20" is selected but "-5" is not. Type 1 checks
                                    // points and other types check amount.
                                    helper.getView<View>(R.id.tv_points).isSelected =
                                        if (type == 1) points.startsWith("+") else amount.startsWith(
                                            "+"
                                        )
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * Inflated lazily against the RecyclerView's parent, so its layout params fit that container,
     * but it is not attached there. It is used only as the adapter footer added in the request
     * callbacks.
     */
    private val notDataView: View by lazy {
        layoutInflater.inflate(
            R.layout.no_data_view,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup,
            false
        )
    }

    override fun showActionBar(): Boolean = true

    override fun getActionBarTitle(): String =
        if (type == 1) "积分明细" else "账户明细"

    override fun showBackBtn(): Boolean = true

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(applicationContext)

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun setAdapter(): RecyclerView.Adapter<*> = adapter

    override fun onRefresh(refreshlayout: RefreshLayout) {
        if (type == 1) {
            getPointsDetailList()
        } else {
            getAwardDetailList()
        }
    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only load-more is disabled here. Pull-to-refresh stays available, and it also routes
        // through onRefresh.
        setEnableLoadmore(false)
        setBackgroundColor(Color.parseColor("#f8f8f8"))
        (findViewById<RecyclerView>(R.id.recyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // A toggle reads the bean from the adapter's data, inverts show and rebinds just that
        // position. With change animations turned off on the line above, the row redraws in place.
        // That cast requires the RecyclerView's animator to be a SimpleItemAnimator.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.rl_top -> {
                    val old = (adapter.data[position] as MonthDetailBean).show
                    (adapter.data[position] as MonthDetailBean).show = !(old)
                    adapter.notifyItemChanged(position)
                }
            }
        }
        // Starts the first load through onRefresh. The intern check below runs alongside it, and
        // only for type 2 with a logged-in user whose level is above 0.
        autoRefresh()
        if (type == 2 && BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.level > 0) {
            hasBeenIntern()
        }
    }

    private fun hasBeenIntern() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.HAS_BEEN_INTERN,
            object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, count: String?) {
                    // Only a non-null true adds the right-hand text and its click handler. False
                    // or null leaves the action bar as it was.
                    if (pData != null && pData) {
                        setRightText("实习奖励", 16F)
                        setRightTextClick { view ->
                            IntentHelper.showWebViewActivity(
                                applicationContext,
                                Constants.INTERSHIP_DETAIL_URL
                            )
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.apply {
                        // A failure here only shows the server message. There is no refresh to
                        // finish for this request.
                        AppUtil.showShort(message)
                    }
                }
            })
    }

    private fun getPointsDetailList() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.POINTS_DETAIL_LIST,
            object : RequestHelper.OnDataBack<List<MonthDetailBean>> {
                override fun onData(
                    pData: List<MonthDetailBean>?,
                    hasMore: Boolean?,
                    count: String?
                ) {
                    // A null payload keeps the current rows. Otherwise the list replaces them, and
                    // the no-data footer is added only if the adapter has no footer yet, so
                    // repeated refreshes never add it twice.
                    pData?.apply {
                        adapter.setNewData(this)
                        if (adapter.footerLayoutCount == 0) {
                            adapter.addFooterView(notDataView)
                        }
                    }
                    // finishRefresh runs in both callbacks, after the data is set or the error
                    // toast is shown.
                    finishRefresh()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.apply {
                        AppUtil.showShort(message)
                    }
                    finishRefresh()
                }
            })
    }

    private fun getAwardDetailList() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.REFER_AWARD_INFO_LIST,
            object : RequestHelper.OnDataBack<List<MonthDetailBean>> {
                override fun onData(
                    pData: List<MonthDetailBean>?,
                    hasMore: Boolean?,
                    count: String?
                ) {
                    // Handled the same way as the points request. Only the endpoint differs, and
                    // the rows then bind their award fields.
                    pData?.apply {
                        adapter.setNewData(this)
                        if (adapter.footerLayoutCount == 0) {
                            adapter.addFooterView(notDataView)
                        }
                    }
                    finishRefresh()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.apply {
                        AppUtil.showShort(message)
                    }
                    finishRefresh()
                }
            })
    }

}
