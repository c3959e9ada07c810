/*
 * Lists the books chosen for a card order, shows the price the server confirms, then creates a
 * purchase order and pays for it by Alipay or WeChat. onCreate fills the list and calls
 * confirmPurchaseOrder, which sets the total, the button text and the adapter data. Tapping the
 * button runs createOrder. If the returned order is not free, a PaymentTypeDialog routes the
 * choice to alipay or wechatpay, which post the order id to that payment endpoint. Both requests
 * read the same two intent extras, which are fetched lazily on first use.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.ConfirmPurchaseOrderBean
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import kotlinx.android.synthetic.main.activity_create_buy_book_order.*

class CreateBuyBookOrderActivity : CommonActivity(){

    // Read once on first access and falls back to 0 when the "id" extra is absent.
    private val bagOrderId : Int by lazy { intent.getIntExtra("id", 0) }
    // Null when the "book_id" extra is missing, which turns the pay button into a no-op.
    private val bookIds : ArrayList<Int>? by lazy { intent.getIntegerArrayListExtra("book_id") }

    // Starts with an empty list that is replaced once the confirm request returns.
    private val adapter by lazy {
        val list : ArrayList<ReadBookBean> = ArrayList()
        object : CommonAdapter<ReadBookBean>(R.layout.item_book_order, list){
            override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
                // Shows the price with a ¥ prefix, so a realSalePrice of 12.5 is shown as "¥12.5".
                if (item != null) helper.setText(R.id.tv_book_title, item.saleTitle).setText(R.id.tv_book_price, "¥${item.realSalePrice}")
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_create_buy_book_order
    override fun getActionBarTitle(): String = "支付"
    override fun showActionBar(): Boolean = true

    override fun isImmerse(): Boolean = true
    override fun getActionBarBackgroundColor(): Int = Color.parseColor("#FFD556")
    override fun showBackBtn(): Boolean = true
    override fun registerEventbus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rv_book_list.layoutManager = LinearLayoutManager(this.applicationContext)
        rv_book_list.adapter = adapter

        // Issued once per onCreate, so the total and the list reflect the server's figures and not
        // local ones.
        confirmPurchaseOrder()

        // createOrder runs only when book ids were passed.
        tv_btn.setOnClickListener {
            if (bookIds != null) createOrder()
        }
    }

    /**
     * 确认购买的绘本卡订单
     */
    private fun confirmPurchaseOrder(){
        val requestParams = ArrayMap<String, Any?>()
        requestParams["bagOrderId"] = bagOrderId
        // The list goes under the key "bookIds" here, while createOrder sends the same list as
        // "bookIdList".
        requestParams["bookIds"] = bookIds
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, requestParams, null, Urls.CONFIRM_PURCHASE_ORDER, object : RequestHelper.OnDataBack<ConfirmPurchaseOrderBean> {
            override fun onData(pData: ConfirmPurchaseOrderBean?, hasMore: Boolean?, dataCount: String?) {
                // Closes the progress dialog before checking the payload, so a null result still
                // clears it.
                dismissProgressDialog()
                if (pData != null){
                    tv_total_amount.text = "¥${pData.realPayAmount}"
                    tv_btn.text = "¥${pData.realPayAmount}立即支付"

                    // Replaces the adapter's whole data set with the books the server confirmed.
                    adapter.setNewData(pData.bookList)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // A null status only closes the dialog, with no message shown.
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * 支付宝支付
     */
    fun alipay(orderId: Int, orderType: Int){
        val requestParam = ArrayMap<String, Any?>()
        requestParam["orderId"] = orderId

        showProgressDialog()
        // Nothing in this method dismisses the progress dialog. The callback object receives this
        // activity, the buy-book payment type, the order id and the order type.
        RequestHelper.doBaseRequest(this@CreateBuyBookOrderActivity, 1, requestParam, null, Urls.PURCHASE_ORDER_PAY_ALIPAY,
                AliPayOnDataBack(this, Constants.PAYMENT.BUY_BOOK_PAY, orderId, orderType))
    }

    /**
     * 微信支付
     */
    fun wechatpay(orderId: Int, orderType: Int){
        val requestParam = ArrayMap<String, Any?>()
        requestParam["orderId"] = orderId

        showProgressDialog()
        // Mirrors alipay, but uses the WeChat endpoint and the WeChat callback object.
        RequestHelper.doBaseRequest(this@CreateBuyBookOrderActivity, 1, requestParam, null, Urls.PURCHASE_ORDER_PAY_WECHAT,
                WechatPayOnDataBack(this, Constants.PAYMENT.BUY_BOOK_PAY, orderId, orderType))
    }

    /**
     * 创建订单
     */
    private fun createOrder(){
        val requestParams = ArrayMap<String, Any?>()
        requestParams["bagOrderId"] = bagOrderId
        requestParams["bookIdList"] = bookIds
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, requestParams, null, Urls.CARD_ORDER_PURCHASE_CREATE, object : RequestHelper.OnDataBack<CreateOrderBean> {
            override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // Three outcomes: a paid order opens the payment chooser, a free order only shows
                // a success toast, and a null result does nothing beyond closing the dialog.
                if (pData != null && !pData.free){
                    PaymentTypeDialog(applicationContext, object : PaymentTypeDialog.OnPayClickListener{
                        override fun onAliPay() {
                            // The order type is converted with toInt before it is passed on to the
                            // payment call.
                            alipay(pData.orderId, pData.orderType.toInt())
                        }

                        override fun onWechatPay() {
                            wechatpay(pData.orderId, pData.orderType.toInt())
                        }

                    }).showPopupWindow()
                }else if (pData != null && pData.free){
                    // Free orders skip every payment request.
                    AppUtil.showShort("支付成功")
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // Same failure handling as confirmPurchaseOrder: the server message is shown only
                // when a status is returned.
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })

    }
}
