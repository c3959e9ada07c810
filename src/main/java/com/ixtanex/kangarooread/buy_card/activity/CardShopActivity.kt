/*
 * Fetches the card sale activities, shows the first one with its price and a list of purchase
 * tiers, and lets the user buy a tier. Control flows from getActivityList to setView. A buy click
 * on an available tier calls createOrder. For a non-free order, PaymentTypeDialog then routes to
 * wechatpay or alipay, which send the returned order id to the matching payment endpoint with a
 * payment callback. Each request shows the progress dialog first. The callbacks of the list and
 * order requests dismiss it on both success and failure.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Paint
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CardActivityBean
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.buy_card.entity.StageBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack

class CardShopActivity : CommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getActivityList()
    }

    private fun setView(pData: List<CardActivityBean>) {
        // Only the first activity is shown. getActivityList calls this only with a non-empty list,
        // so the index is in range.
        val bean = pData[0]
        findViewById<TextView>(R.id.tv_card_title).text = bean.cardPurchaseVo.cardTitle
        findViewById<TextView>(R.id.tv_card_content).text =
            bean.cardPurchaseVo.serviceDes + "\n有效期：用户领卡激活起" + bean.cardPurchaseVo.durationDes
        findViewById<TextView>(R.id.tv_card_title_2).text = bean.cardPurchaseVo.cardTitle
        findViewById<TextView>(R.id.tv_card_official_price).text =
            "官方售价：￥${AppUtil.subZeroAndDot(bean.cardVo.promotionPrice.toString())}"

        findViewById<TextView>(R.id.tv_card_official_origin_price).text = "￥${AppUtil.subZeroAndDot(bean.cardVo.price.toString())}"
        // This assignment replaces the paint's flags with the strike-through flag alone.
        findViewById<TextView>(R.id.tv_card_official_origin_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // The crossed-out original price appears only when it is positive and differs from the
        // promotion price. A price of 0, or one equal to the promotion price, hides it.
        findViewById<TextView>(R.id.tv_card_official_origin_price).visibility = if (bean.cardVo.price > 0 && bean.cardVo.price != bean.cardVo.promotionPrice) {
            View.VISIBLE
        } else {
            View.GONE
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : CommonAdapter<StageBean>(R.layout.item_card_shop, bean.stages) {
            override fun convert(helper: BaseViewHolder, it: StageBean?) {
                it?.let {
                    // A tier counts as available only when its specification is strictly below
                    // saleStock. With saleStock 10, a 10-card tier shows the sold-out label.
                    helper.setText(R.id.tv_number, "${it.specification}张")
                        .setText(R.id.tv_per_price, "￥${AppUtil.subZeroAndDot(it.perCardPrice.toString())}/张")
                        .setText(R.id.tv_total_price, "￥${AppUtil.subZeroAndDot(it.totalPrice.toString())}")
                        .setText(R.id.tv_buy_now, if (it.specification < bean.saleStock) "立即购买" else "已售罄")
                        .addOnClickListener(R.id.tv_buy_now)
                    // The selected state marks the button as available. The click listener checks
                    // it, so a sold-out tier cannot start an order.
                    helper.getView<View>(R.id.tv_buy_now).isSelected = it.specification < bean.saleStock
                }
            }
        }

        (findViewById<RecyclerView>(R.id.recyclerView).adapter as CommonAdapter<*>).setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_buy_now) {
                if (view.isSelected) {
                    // The order pairs this activity's id with the clicked row's stage id.
                    createOrder(bean.id, (adapter.data[position] as StageBean).id)
                }
            }
        }
    }

    private fun getActivityList() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_ACTIVITY_LIST, object :
            RequestHelper.OnDataBack<List<CardActivityBean>> {
            override fun onData(pData: List<CardActivityBean>?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()

                // A null or empty response leaves the page unfilled. Only the progress dialog is
                // dismissed.
                pData?.let {
                    if (it.isNotEmpty()) {
                        setView(it)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // A failure shows the server's message as a toast when a status is present.
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * Sends the order id to the WeChat payment endpoint. WechatPayOnDataBack receives the
     * multi-card payment constant, the order id and the order type to handle the reply.
     */
    internal fun wechatpay(orderId: Int, orderType: Int) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this, 1, map, null,
            Urls.WECHAT, WechatPayOnDataBack(this, Constants.PAYMENT.BUY_MULTI_CARD_PAY, orderId, orderType)
        )
    }

    /**
     * Same as wechatpay but uses the Alipay endpoint and AliPayOnDataBack.
     */
    internal fun alipay(orderId: Int, orderType: Int) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this, 1, map, null,
            Urls.ALIPAY, AliPayOnDataBack(this, Constants.PAYMENT.BUY_MULTI_CARD_PAY, orderId, orderType)
        )
    }

    private fun createOrder(activityId: Int, stageId: Int) {
        val map = ArrayMap<String, Any>()
        map["activityId"] = activityId
        map["stageId"] = stageId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.CARD_ORDER_BATCH_CREATE, object :
            RequestHelper.OnDataBack<CreateOrderBean> {
            override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()

                pData?.let {
                    // For a paid order, the user chooses WeChat or Alipay in a popup. A free order
                    // skips payment and only shows the success toast. The else-if branch is
                    // reached exactly when free is true.
                    if (!it.free) {
                        PaymentTypeDialog(applicationContext, object : PaymentTypeDialog.OnPayClickListener {
                            override fun onWechatPay() {
                                // orderType is converted to Int because the payment methods take
                                // an Int order type.
                                wechatpay(it.orderId, it.orderType.toInt())
                            }

                            override fun onAliPay() {
                                alipay(it.orderId, it.orderType.toInt())
                            }
                        })
                            .showPopupWindow()
                    } else if (it.free) {
                        AppUtil.showShort("支付成功")
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                // On failure the dialog is dismissed and the server message, if any, is shown.
                dismissProgressDialog()

                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_card_shop
    }

    override fun getActionBarTitle(): String {
        return "订阅卡商城"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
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

    override fun isImmerse(): Boolean {
        return true
    }
}
