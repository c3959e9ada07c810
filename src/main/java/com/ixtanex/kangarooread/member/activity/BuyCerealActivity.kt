/*
 * Lets the user pay for one fixed order from a screen with a single buy button. Tapping the button
 * creates the order on the server. It then opens a payment-type dialog. The chosen option sends
 * the new order's id to the Alipay or WeChat pay endpoint. The response goes to the matching pay
 * callback, which gets the CEREAL_PAY tag plus the order id and type.
 */
package com.ixtanex.kangarooread.member.activity

import android.os.Bundle
import android.util.ArrayMap
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack

/**
 * 购买特殊卡
 */
class BuyCerealActivity : CommonActivity() {

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "注册分会长限时活动"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_buy_cereal
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sizes the background to the screen width and a height in a 375:667 ratio. Multiplying
        // before the integer division keeps precision: a width of 1080 gives 1080 * 667 / 375 =
        // 1920.
        AppUtil.resizeView(findViewById<AppCompatImageView>(R.id.bg), BaseActivity.screenWidth, BaseActivity.screenWidth * 667 / 375)
        findViewById<RelativeLayout>(R.id.btn_buy_special_card).setOnClickListener { createOrder() }
    }

    private fun createOrder() {
        showProgressDialog()
        // The order is created without body parameters, and the reply is parsed as a
        // CreateOrderBean.
        RequestHelper.doBaseRequest(this, 1, null, null, Urls.CREATE_BRANCH_CEREAL_ORDER, object : RequestHelper.OnDataBack<CreateOrderBean?> {
            override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A successful reply with null data only hides the progress dialog, so nothing
                // more happens.
                pData?.let {
                    PaymentTypeDialog(applicationContext, object : PaymentTypeDialog.OnPayClickListener {
                        override fun onWechatPay() {
                            // orderType comes in as a string, so it must hold a plain integer or
                            // parseInt throws here when the user picks a method.
                            wechatpay(it.orderId, Integer.parseInt(it.orderType))
                        }

                        override fun onAliPay() {
                            alipay(it.orderId, Integer.parseInt(it.orderType))
                        }
                    }).showPopupWindow()
                }
            }

            // A failure with a null status hides the spinner but shows no message.
            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let {
                    AppUtil.showShort(it.message)
                }
            }
        })
    }

    /**
     * Only orderId goes into the request body. orderType and the CEREAL_PAY tag go only to the
     * callback that handles the pay reply.
     */
    internal fun alipay(orderId: Int, orderType: Int) {
        val bodyParams = ArrayMap<String, Any>()
        bodyParams["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            bodyParams,
            null,
            Urls.CEREAL_ORDER_PAY_ALI,
            AliPayOnDataBack(this, Constants.PAYMENT.CEREAL_PAY, orderId, orderType)
        )
    }

    internal fun wechatpay(orderId: Int, orderType: Int) {
        val bodyParams = ArrayMap<String, Any>()
        bodyParams["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            1,
            bodyParams,
            null,
            Urls.CEREAL_ORDER_PAY_WX,
            WechatPayOnDataBack(this, Constants.PAYMENT.CEREAL_PAY, orderId, orderType)
        )
    }
}
