/*
 * Confirms and pays for an annual-fee order. On creation it asks the server for a default coupon
 * id, then requests a pre-order quote with that coupon and fills the price, coupon and total views
 * from the reply. The pay button creates the order: a charged order opens a WeChat/Alipay chooser,
 * and a free one records the payment on the application instance and jumps to the success screen.
 * userCouponId is the shared state. The default lookup, every quote and the SelectCoupon event
 * write it, and both the quote and order requests read it. onRestart re-quotes, so a coupon picked
 * elsewhere is priced in on return.
 */
package com.ixtanex.kangarooread.upgrade.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.PreOrderBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import kotlinx.android.synthetic.main.activity_create_leader_order.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateLeaderOrderActivity : CommonActivity() {
    /**
     * A value of 0 means no coupon, and the quote and order requests then leave the userCouponId
     * key out.
     */
    private var userCouponId = 0
    /**
     * Stays a default instance until the first quote succeeds, and that instance's userCouponId is
     * what the coupon selector receives if it opens before then.
     */
    private var preOrderBean: PreOrderBean = PreOrderBean()
    /**
     * Read once from the "id" extra on first use, and 0 if the extra is absent.
     */
    private val annualFeeId: Int by lazy { intent.getIntExtra("id", 0) }
    private val referUserId: Int by lazy { intent.getIntExtra("id_", 0) }

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FFD556")
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_leader_order
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun getActionBarTitle(): String {
        return "确认订单"
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first quote is requested only from this lookup's success callback, so if the lookup
        // fails, the views stay unfilled.
        getDefaultCouponId()
        btn.setOnClickListener {
            createOrder()
        }
        tv_coupon_count.setOnClickListener {
            // "无可用" is the label toBuyCard sets when no coupon is applied and couponCount is 0, so
            // the selector opens only when there is something to choose.
            if (tv_coupon_count.text != "无可用") {
                IntentHelper.showSelectUpgradeCouponListActivity(applicationContext, preOrderBean.userCouponId, annualFeeId)
            }
        }
    }

    /**
     * Runs when the user comes back from another screen, such as the coupon selector, so the quote
     * is rebuilt with whatever userCouponId the SelectCoupon event stored.
     */
    override fun onRestart() {
        super.onRestart()
        toBuyCard()
    }

    /**
     * 获取默认优惠券
     */
    private fun getDefaultCouponId() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["annualFeeId"] = annualFeeId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.GET_DEFAULT_COUPON_ID,
                object : RequestHelper.OnDataBack<Int> {
                    override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // A null reply keeps the current userCouponId, which starts at 0.
                        pData?.let {
                            userCouponId = pData
                        }
                        toBuyCard()
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let { AppUtil.showShort(resultStatus.message) }
                    }
                })
    }

    private fun toBuyCard() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["annualFeeId"] = annualFeeId
        if (userCouponId != 0) map["userCouponId"] = userCouponId
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.PRE_ORDER_V2,
                object : RequestHelper.OnDataBack<PreOrderBean> {
                    override fun onData(pData: PreOrderBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        pData?.let {
                            preOrderBean = pData
                            sd_img.setImageURI(pData.img)
                            // The quote's coupon id overwrites the local one, so createOrder sends
                            // whatever the server last returned.
                            userCouponId = pData.userCouponId
                            // Example: userCouponId 0 and couponCount 3 shows the arrow and "3张可用"
                            // in red (#FB5455). Both at 0 hides the arrow and shows "无可用" in grey.
                            // A nonzero userCouponId shows the amount prefixed with "-¥" in dark
                            // grey.
                            tv_coupon_next.visibility = if (pData.userCouponId == 0 && pData.couponCount == 0) View.GONE else View.VISIBLE
                            tv_coupon_count.text = if (pData.userCouponId != 0) "-¥" + AppUtil.subZeroAndDot(pData.couponAmount.toString()) else (if (pData.couponCount == 0) "无可用" else pData.couponCount.toString() + "张可用")
                            tv_coupon_count.setTextColor(Color.parseColor(if (pData.userCouponId != 0) "#353535" else (if (pData.couponCount == 0) "#999999" else "#FB5455")))
                            tv_name.text = pData.title
                            tv_price.text = "¥" + AppUtil.subZeroAndDot(pData.annualFeePrice.toString())
                            // The exchange amount repeats annualFeePrice, while the total and the
                            // button text use totalPrice, the price after the coupon.
                            tv_exchange_amount.text = "¥" + AppUtil.subZeroAndDot(pData.annualFeePrice.toString())
                            tv_total_amount.text = "¥" + AppUtil.subZeroAndDot(pData.totalPrice.toString())
                            btn.text = "¥" + AppUtil.subZeroAndDot(pData.totalPrice.toString()) + "立即支付"
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let { AppUtil.showShort(resultStatus.message) }
                    }
                })
    }

    private fun createOrder() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["annualFeeId"] = annualFeeId
        // referUserId is always sent, even when the extra was missing and it is 0.
        map["referUserId"] = referUserId
        if (userCouponId != 0) map["userCouponId"] = userCouponId
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.CREATE_ORDER_ANNUAL_FEE,
                object : RequestHelper.OnDataBack<CreateOrderBean> {
                    override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        // When pData is null, neither branch runs and only the progress dialog is
                        // closed.
                        if (pData != null && !pData.free) { //收费
                            // orderType is converted to Int for both payment paths.
                            PaymentTypeDialog(applicationContext, object : PaymentTypeDialog.OnPayClickListener {
                                override fun onWechatPay() {
                                    // 微信支付
                                    wechatpay(pData.orderId, pData.orderType.toInt())
                                }

                                override fun onAliPay() {
                                    // 支付宝支付
                                    alipay(pData.orderId, pData.orderType.toInt())
                                }
                            }).showPopupWindow()
                        } else if (pData != null && pData.free) { //免单
                            AppUtil.showShort("支付成功")
                            // The payment type and order id are written to the application
                            // instance before the jump. The charged path does not set them here.
                            BaseApplication.getInstance().paymentType = Constants.PAYMENT.ANNUAL_PAY
                            BaseApplication.getInstance().orderId = pData.orderId
                            IntentHelper.paymentSuccessJump(applicationContext)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                        dismissProgressDialog()
                        resultStatus?.let { AppUtil.showShort(resultStatus.message) }
                    }
                })
    }


    /**
     * 微信支付
     *
     * @param orderId 订单号
     */
    fun wechatpay(orderId: Int, orderType: Int) {
        val params = ArrayMap<String, Any>()
        params["orderId"] = orderId
        showProgressDialog()
        // The progress dialog shown above is not dismissed in this method. WechatPayOnDataBack
        // gets the response together with the annual-pay type, order id and order type.
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.WECHAT_ANNUAL_PAY,
                WechatPayOnDataBack(this, Constants.PAYMENT.ANNUAL_PAY, orderId, orderType))
    }

    /**
     * 支付宝支付
     *
     * @param orderId 订单号
     */
    fun alipay(orderId: Int, orderType: Int) {
        val params = ArrayMap<String, Any>()
        params["orderId"] = orderId
        showProgressDialog()
        // Mirrors wechatpay, but with the Alipay endpoint and AliPayOnDataBack.
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.ALIPAY_ANNUAL_PAY,
                AliPayOnDataBack(this, Constants.PAYMENT.ANNUAL_PAY, orderId, orderType))
    }

    /**
     * 支付成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAnnualFeePaySuccess(params: EventBusNotice.AnnualFeePaySuccess) {
        // Delivered on the main thread. Finishing after opening the completion screen keeps the
        // back button from returning to this paid order.
        AppUtil.showShort("支付成功")
        IntentHelper.showLeaderOrderCompleteActivity(applicationContext)
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCoupon(params: EventBusNotice.SelectCoupon) {
        // Only stores the id. The views refresh when onRestart requests a new quote.
        userCouponId = params.couponId
    }
}
