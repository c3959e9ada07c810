/*
 * Shows the books in one bag order (its id comes from the "id" intent extra) as a checkable list
 * and sends the chosen unbought ones on to order creation. onResume loads the list from the
 * server, and setCoverView then recomputes the bottom bar's count, total and select-all state.
 * Item clicks and the select-all toggle change each book's selected flag and then call
 * setCoverView again. The purchase button passes the selected ids to the order screen. The alipay
 * and wechatpay helpers request payment for an order that already exists.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseListActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.BagOrderInfoBean
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import com.scwang.smartrefresh.layout.api.RefreshLayout
import java.math.BigDecimal

class BuyBookActivity : BaseListActivity() {

    /**
     * Inflated against the RecyclerView's parent so it gets layout params from it, but with
     * attachToRoot false so that only the adapter adds it.
     */
    private val headerView: View by lazy {
        layoutInflater.inflate(R.layout.header_buy_book, findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup, false)
    }

    private val adapter: BuyBookAdapter by lazy {
        BuyBookAdapter(arrayListOf())
    }

    /**
     * Falls back to 0 when the "id" extra is absent; every request in this screen sends this value
     * as bagOrderId.
     */
    private val bagOrderId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    // Bottom bar holding the total price, the select-all toggle and the purchase button
    private val coverLayout: RelativeLayout
        get() = findViewById(R.id.coverLayout)

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String? {
        return "购买绘本"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun setRecyclerViewLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(applicationContext)
    }

    override fun setAdapter(): RecyclerView.Adapter<*>? {

        // Only unbought rows toggle. The row's checkbox is updated in place rather than rebinding
        // the list, and then the bottom bar totals are recomputed.
        adapter.setOnItemClickListener { _, view, position ->
            val item = adapter.data[position]
            if (!item.bought) {
                item.selected = !item.selected
                view.findViewById<View>(R.id.checkbox).isSelected = item.selected
                setCoverView()
            }
        }

        adapter.setOnItemChildClickListener { baseAdapter, view, position ->
            when (view.id) {
                // Opens the share-journey screen using the book's bagOrderId, which
                // getBookListInBag stamps on each book after loading.
                R.id.rl_recycled -> {
                    val item = baseAdapter.data[position] as ReadBookBean
                    IntentHelper.showShareJourneyActivity(applicationContext, item.id, item.bagOrderId, item.bookRfid)
                }
            }
        }

        return adapter
    }

    override fun registerEventbus(): Boolean {
        return false
    }


    override fun onRefresh(refreshlayout: RefreshLayout) {

    }

    override fun onLoadmore(refreshlayout: RefreshLayout) {

    }

    override fun setRecyclerViewItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cover lookups below run after setCoverLayout(R.layout.cover_buy_book), so that the
        // ll_all_choose and tv_purchase lookups find the bottom bar views.
        setBackgroundColor(Color.WHITE)
        setEnableRefresh(false)
        setEnableLoadmore(false)
        setCoverLayout(R.layout.cover_buy_book)
        setCoverLayoutGravity(Gravity.BOTTOM)
        coverLayout.setOnClickListener(this)
        coverLayout.findViewById<View>(R.id.ll_all_choose).setOnClickListener(this)
        coverLayout.findViewById<View>(R.id.tv_purchase).setOnClickListener(this)

        setEnableOverScrollDrag(false)
        adapter.addHeaderView(headerView)

        // The 75dp footer leaves room so the last rows can scroll above the bottom-aligned cover
        // bar.
        AppUtil.addBottomFooter(applicationContext, ConvertUtils.dp2px(75f), adapter)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes bought flags and prices after returning from the
        // order or payment flow.
        getBookListInBag()
    }

    /**
     * Only unbought rows count. For example, three unbought rows priced 12.5, 7.5 and 10 with the
     * first two selected give 2 items and a total of 20.
     */
    private fun setCoverView() {
        var price = BigDecimal("0")
        var selectedCount = 0
        var shouldSelectCount = 0
        var selectedCount2 = 0
        adapter.data.forEach {
            if (!it.bought && it.selected) {
                // Goes through the string form into BigDecimal so that repeated decimal additions
                // do not build up binary rounding error.
                price = price.add(BigDecimal(it.salePrice.toString()))

            }
            if (!it.bought && it.selected) {
                selectedCount++
            }
            if (!it.bought) {
                shouldSelectCount++
            }
            if (!it.bought && it.selected) {
                selectedCount2++
            }
        }

        coverLayout.findViewById<TextView>(R.id.tv_total_price).text = "共${selectedCount}件 共计¥${AppUtil.subZeroAndDot(AppUtil.doubleToString(price.toDouble()))}"

        // Select-all shows as checked exactly when every unbought row is selected; with no
        // unbought rows both counts are 0, so it shows checked.
        coverLayout.findViewById<View>(R.id.ll_all_choose).isSelected = (shouldSelectCount == selectedCount2)

    }

    private fun getBookListInBag() {
        val dataMap: MutableMap<String, Any> = ArrayMap()

        dataMap["bagOrderId"] = bagOrderId
        showProgressDialog()

        // A failure only shows the server message, and the adapter keeps its previous data.
        RequestHelper.doBaseRequest(this, 0, dataMap, null, Urls.GET_BAG_ORDER_INFO,
                object : RequestHelper.OnDataBack<BagOrderInfoBean> {

                    override fun onData(pData: BagOrderInfoBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            // Each book is stamped with bagOrderId before filtering, so the
                            // share-journey click can pass it; books of type 3 are not listed.
                            pData.bookVos.forEach { it.bagOrderId = bagOrderId }
                            adapter.setNewData(pData.bookVos.filter { it.type != 3  })
                            setCoverView()
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null)
                            AppUtil.showShort(resultStatus.message)
                    }
                })
    }

    /**
     * Requests Alipay payment parameters for an existing order. AliPayOnDataBack handles the
     * response, tagged as a BUY_BOOK_PAY payment.
     */
    internal fun alipay(orderId: Int, orderType: Int) {

        val dataMap: MutableMap<String, Any> = ArrayMap()
        dataMap["orderId"] = orderId

        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, dataMap, null, Urls.PURCHASE_ORDER_PAY_ALIPAY,
                AliPayOnDataBack(this, Constants.PAYMENT.BUY_BOOK_PAY, orderId, orderType))

    }

    /**
     * Same request shape as alipay, but against the WeChat endpoint with WechatPayOnDataBack as
     * the handler.
     */
    internal fun wechatpay(orderId: Int, orderType: Int) {

        val dataMap: MutableMap<String, Any> = ArrayMap()
        dataMap["orderId"] = orderId

        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, dataMap, null, Urls.PURCHASE_ORDER_PAY_WECHAT,
                WechatPayOnDataBack(this, Constants.PAYMENT.BUY_BOOK_PAY, orderId, orderType))
    }


    /**
     * Creates a purchase order for the given book ids in this bag. A free order only shows a
     * success toast; otherwise a payment-type dialog lets the user choose Alipay or WeChat.
     */
    private fun createOrder(bookIdList: List<Int>) {

        val dataMap: MutableMap<String, Any> = ArrayMap()
        dataMap["bagOrderId"] = bagOrderId
        dataMap["bookIdList"] = bookIdList

        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, dataMap, null, Urls.CARD_ORDER_PURCHASE_CREATE,
                object : RequestHelper.OnDataBack<CreateOrderBean> {

                    override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null && !pData.free) {
                            val onPayClickListener = object : PaymentTypeDialog.OnPayClickListener {
                                override fun onAliPay() {
                                    alipay(pData.orderId, pData.orderType.toInt())
                                }

                                override fun onWechatPay() {
                                    wechatpay(pData.orderId, pData.orderType.toInt())
                                }

                            }
                            PaymentTypeDialog(applicationContext, onPayClickListener).showPopupWindow()
                        }else if(pData != null && pData.free) {
                            AppUtil.showShort("支付成功")
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        if (resultStatus != null)
                            AppUtil.showShort(resultStatus.message)
                    }
                })
    }

    override fun onClick(view: View?) {
        super.onClick(view)

        when (view?.id ?: return) {
            // Flips every unbought row to the opposite of the toggle's current state. Then
            // setCoverView recomputes the toggle from the counts: with 3 unbought rows and 1
            // selected, all 3 become selected and the toggle shows checked.
            R.id.ll_all_choose -> {

                adapter.data.forEach {
                    if (coverLayout.findViewById<View>(R.id.ll_all_choose).isSelected) {
                        if (!it.bought && it.selected) {
                            it.selected = false
                        }
                    } else {
                        if (!it.bought && !it.selected) {
                            it.selected = true
                        }
                    }

                }
                coverLayout.findViewById<View>(R.id.ll_all_choose).isSelected = !coverLayout.findViewById<View>(R.id.ll_all_choose).isSelected
                // The whole list is rebound because many checkboxes may have changed at once.
                adapter.notifyDataSetChanged()
                setCoverView()
            }

            R.id.tv_purchase -> {
                // Bought rows cannot be toggled by item clicks, so this collects the rows the user
                // checked.
                val items = adapter.data.filter {
                    it.selected
                }
                if (items.isNotEmpty()) {
                    IntentHelper.showCreateBuyBookOrderActivity(applicationContext, bagOrderId, items.map { it.id })
                } else {
                    AppUtil.showShort("请选择需要购买的绘本")
                }
            }
        }
    }


}
