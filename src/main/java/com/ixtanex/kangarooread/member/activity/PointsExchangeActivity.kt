/*
 * Shows the user's available points, an expiry line and a two-sided tab in a list header, with
 * exchangeable goods listed beneath it. Each resume calls getInfo, which fetches the points
 * summary, fills the header, then starts two list requests for types "1" and "2". Each callback
 * stores its result in rightList or leftList and counts down a shared CountDownLatch of 2. A
 * coroutine waits on that latch, then on the main thread hides the progress dialog and switches
 * the tab, and onTabClick puts the matching list into the adapter.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.components.Tab
import com.ixtanex.kangarooread.member.entity.ExchangeBean
import com.ixtanex.kangarooread.member.entity.PointsInfoBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.fresco.showResizeImg
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/***
 * 积分兑换
 */
class PointsExchangeActivity : BaseListActivity(), Tab.OnTabClickListener {
    /**
     * The adapter starts empty and gets its rows only from onTabClick. Each row shows a
     * 90dp-square image, the title and a price. The price adds the sale amount only when salePrice
     * is above zero: 100 points with salePrice 0 shows just the points.
     */
    private val adapter by lazy {
        val list = ArrayList<ExchangeBean>()
        object : CommonAdapter<ExchangeBean>(R.layout.item_exchange, list) {
            override fun convert(helper: BaseViewHolder, item: ExchangeBean?) {
                if (item != null) {
                    val uri = Uri.parse(item.imgUrl)
                    showResizeImg(
                        uri, helper.getView<SimpleDraweeView>(R.id.image),
                        ConvertUtils.dp2px(90.0f), ConvertUtils.dp2px(90.0f)
                    )
                    helper.setText(R.id.tv_title, item.title)
                        .setText(
                            R.id.tv_points,
                            if (item.salePrice > 0f) "${item.points}积分+¥${item.salePrice}" else "${item.points}积分"
                        )
                        .setGone(R.id.iv_tag, item.buttonStatus == 2 || item.buttonStatus == 3)
                        .setGone(R.id.tv_status, item.buttonStatus == 1)
                    // The selected state is true only for status 3, so the tag's look can tell
                    // status 3 from status 2.
                    helper.getView<View>(R.id.iv_tag).isSelected = item.buttonStatus == 3
                }
            }
        }
    }
    /**
     * The RecyclerView's parent is passed only for layout parameters, and attach is false, because
     * addHeaderView in initHeader is what places the view.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(
            R.layout.header_points_exchange,
            findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false
        )
    }
    /**
     * Replaced by each successful summary response.
     */
    private var pointsInfoBean: PointsInfoBean = PointsInfoBean()


    override fun showActionBar(): Boolean {
        return true
    }

    /**
     * Left empty because onCreate turns load-more off.
     */
    override fun onLoadmore(refreshlayout: RefreshLayout?) {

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
     * Left empty because onCreate turns pull-to-refresh off.
     */
    override fun onRefresh(refreshlayout: RefreshLayout?) {
    }

    override fun getActionBarTitle(): String {
        return "积分"
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FFD556")
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setEnableOverScrollDrag(false)
        setBackgroundColor(Color.parseColor("#F8F8F8"))
        // Since && binds tighter than ||, the send and buy actions appear for a logged-in user
        // whose role is above 1 or whose level is above 0.
        if (BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.role > 1 ||
            BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.level > 0
        ) {
            findViewById<TextView>(R.id.tv_actionbar_right).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_actionbar_right).text = "赠送"
            findViewById<TextView>(R.id.tv_actionbar_right).textSize = 14f
            findViewById<TextView>(R.id.tv_actionbar_subright).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_actionbar_subright).text = "购买"
            findViewById<TextView>(R.id.tv_actionbar_subright).textSize = 14f
            findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener {
                IntentHelper.showSendPointsActivity(applicationContext)
            }
            findViewById<TextView>(R.id.tv_actionbar_subright).setOnClickListener {
                IntentHelper.showBuyPointsActivity(applicationContext)
            }
        }
        // The header is attached once here, before any data arrives. getInfo later fills it from
        // onResume.
        initHeader()
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume updates the points after the user returns from the send, buy
        // or detail screens.
        getInfo()
    }

    override fun onTabClick(isLeft: Boolean) {
        // The left tab shows the type "2" results and the right tab shows the type "1" results.
        adapter.setNewData(if (isLeft) leftList else rightList)
    }

    private fun initHeader() {
        adapter.addHeaderView(headerView)
        adapter.setOnItemClickListener { adapter, view, position ->
            if (headerView.findViewById<Tab>(R.id.tab).currentTab >= 0) {
                IntentHelper.showPointsMarketGoodsDetailActivity(
                    applicationContext, this.adapter.data[position].pointsShopGoodsId
                )
            }
        }
    }

    /**
     * A new latch is made for each successful summary fetch. Its count of 2 matches the two
     * getExchangeList calls, whose callbacks count it down.
     */
    var countDownLatch: CountDownLatch? = null
    private fun setHeader(pData: PointsInfoBean) {
        headerView.findViewById<TextView>(R.id.tv_points).text =
            pData.availablePoints.toString()
        headerView.findViewById<TextView>(R.id.tv_end).text =
            pData.endDes
        headerView.findViewById<View>(R.id.ll_record).setOnClickListener {
            IntentHelper.showPointsDetailActivity(
                applicationContext, 1
            )
        }
        // The tab listener is registered again on every summary response, so onTabClick is the
        // route by which tab taps change the list.
        headerView.findViewById<Tab>(R.id.tab).setOnTabClickListener(this)


    }

    private fun getInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this,
            0,
            null,
            null,
            Urls.POINTS_SHOP_INFO,
            object : RequestHelper.OnDataBack<PointsInfoBean> {
                override fun onData(pData: PointsInfoBean?, hasMore: Boolean?, data: String?) {
                    if (pData != null) {
                        pointsInfoBean = pData
                        setHeader(pData)
                        // The latch has to exist before the two requests start, so that both
                        // callbacks count down this latch and not an older one.
                        countDownLatch = CountDownLatch(2)
                        getExchangeList("1")
                        getExchangeList("2")
                        //使用协程来等待多个异步请求完成
                        CoroutineScope(Dispatchers.IO).launch {
                            countDownLatch?.await();
                            //withContext代表线程切换，Dispatchers.Main主线程
                            withContext(Dispatchers.Main) {
                                dismissProgressDialog()
                                // If no tab is selected yet (currentTab below 0), the left side is
                                // chosen. Otherwise the same side is chosen again: currentTab 1
                                // gives switchTo(false). This lets newly loaded lists show without
                                // the user changing tabs.
                                if (headerView.findViewById<Tab>(R.id.tab).currentTab < 0) {
                                    headerView.findViewById<Tab>(R.id.tab)
                                        .switchTo(true)
                                } else {
                                    headerView.findViewById<Tab>(R.id.tab)
                                        .switchTo(headerView.findViewById<Tab>(R.id.tab).currentTab == 0)
                                }
                            }
                        }

                    }
                }

                // When the summary fails, no latch is made and neither list is requested, so the
                // header and lists keep their earlier contents.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * These hold the lists from the latest fetch. They are replaced only by non-empty responses.
     */
    var leftList: MutableList<ExchangeBean> = ArrayList()
    var rightList: MutableList<ExchangeBean> = ArrayList()

    /**
     * 获取积分兑换列表
     */
    private fun getExchangeList(type: String) {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            arrayOf(type),
            Urls.EXCHANGE_LIST, object : RequestHelper.OnDataBack<MutableList<ExchangeBean>> {
                override fun onData(
                    pData: MutableList<ExchangeBean>?,
                    hasMore: Boolean?,
                    data: String?
                ) {
                    // An empty or null response leaves the old list in place. For example, an
                    // empty type "2" reply keeps the leftList from the previous resume.
                    if (pData != null && pData.size > 0) {
                        if (type == "1") {
                            rightList = pData
                        } else {
                            leftList = pData
                        }
                    }
                    // Counting down on success and on failure lets the waiting coroutine go on
                    // once both requests have answered, whatever their outcome.
                    countDownLatch?.countDown()
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                    // The failure path still counts down, so one failed list does not keep the
                    // progress dialog showing.
                    countDownLatch?.countDown()
                }
            })


    }
}
