/*
 * Shows an order confirmation screen for a circle activity, where the user picks a quantity, adds
 * a remark and pays. On creation it wires up the quantity editor and the pay button, then fetches
 * the activity's details and price for quantity 1. Each later quantity change fetches them again
 * without a progress dialog. The pay button posts the order: a paid order opens a payment-method
 * dialog that starts an Alipay or WeChat request, while a free order jumps straight to the order
 * detail screen. For paid orders, completion arrives as an EventBus event, which opens that same
 * detail screen and closes this one.
 */
package com.ixtanex.kangarooread.circle.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.circle.entity.ActivityToBuyCampaignBean
import com.ixtanex.kangarooread.components.CountEditView
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateActivityOrderActivity : CommonActivity() {

    /**
     * Read lazily from the intent extra "id", defaulting to 0; it is sent as "id" when fetching
     * details and as "activityId" when creating the order.
     */
    private val activityId: Int by lazy { intent.getIntExtra("id", 0) }
    /**
     * Defaults to 3 when the extra is absent; only the value 3 makes the quantity editor, remark
     * views and divider visible in toBuyCampaign.
     */
    private val type: Int by lazy { intent.getIntExtra("TYPE", 3) }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_activity_order
    }

    override fun getActionBarTitle(): String {
        return "确认订单"
    }

    override fun getActionBarBackgroundColor(): Int {
        return Color.parseColor("#FFD556")
    }

    /**
     * Must stay true, or onActivityPaySuccess never receives the payment event and the screen
     * stays open after paying.
     */
    override fun registerEventbus(): Boolean {
        return true
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initCountEditView()
        initPayBtn()
        // The first load uses quantity 1 and is the only fetch that shows a progress dialog.
        toBuyCampaign(1, true)
    }

    private fun initCountEditView() {
        // Every count change starts a new detail request with the new count, so the displayed
        // price follows the server's answer for that quantity.
        findViewById<CountEditView>(R.id.count_edit).setOnCountChangeListener {
            save ->
            toBuyCampaign(save, false)
        }
    }

    private fun initPayBtn() {
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            createOrder()
        }
    }

    /**
     * The showProgressDialog flag is passed into both callbacks, so a dismiss only happens when
     * this same call opened the dialog.
     */
    private fun toBuyCampaign(quantity: Int, showProgressDialog: Boolean) {
        if (showProgressDialog) showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["id"] = activityId
        map["quantity"] = quantity
        RequestHelper.doBaseRequest(this, 0, map, null, Urls.TO_BUY_CAMPAIGN_ACTIVITY, object: RequestHelper.OnDataBack<ActivityToBuyCampaignBean?> {

            override fun onData(pData: ActivityToBuyCampaignBean?, hasMore: Boolean?, dataCount: String?) {
                if (showProgressDialog) dismissProgressDialog()
                // A null payload leaves every view as it was, including the visibility the layout
                // started with.
                if (pData == null) return
                findViewById<CountEditView>(R.id.count_edit).visibility = if (type == 3) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tv_remark).visibility = if (type == 3) View.VISIBLE else View.GONE
                findViewById<AppCompatEditText>(R.id.et_remark).visibility = if (type == 3) View.VISIBLE else View.GONE
                findViewById<View>(R.id.line).visibility = if (type == 3) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tv_remark).text = pData.ruleContent
                // This runs after the type check, so non-empty rule text shows tv_remark even when
                // type is not 3, and empty text hides it even when type is 3.
                findViewById<TextView>(R.id.tv_remark).visibility = if (pData.ruleContent.isEmpty()) View.GONE else View.VISIBLE
                findViewById<SimpleDraweeView>(R.id.sd_image).setImageURI(pData.image)
                findViewById<TextView>(R.id.tv_activity_title).text = pData.title
                // A positive payAmount is shown with a "¥ " prefix after its string form passes
                // through AppUtil.subZeroAndDot; zero or a negative amount shows "免费" instead.
                findViewById<TextView>(R.id.tv_activity_amount).text = if (pData.payAmount > 0) "¥ ${AppUtil.subZeroAndDot(pData.payAmount.toString())}" else "免费"
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                if (showProgressDialog) dismissProgressDialog()
                if (resultStatus != null) AppUtil.showShort(resultStatus.message)
            }
        })
    }

    private fun createOrder() {
        showProgressDialog()
        val map = ArrayMap<String, Any>()
        map["activityId"] = activityId
        // The quantity is read from the editor at click time, and the remark text is sent even
        // when its field is hidden.
        map["quantity"] = findViewById<CountEditView>(R.id.count_edit).getCount()
        map["remark"] = findViewById<AppCompatEditText>(R.id.et_remark).text.toString()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.ACTIVITY_CREATE_ORDER, object: RequestHelper.OnDataBack<CreateOrderBean?> {

            override fun onData(pData: CreateOrderBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                if (pData == null) return
                // Only paid orders show the payment dialog; free orders skip payment entirely.
                if (!pData.free) {
                    val payOnClickListener = object : PaymentTypeDialog.OnPayClickListener{
                        override fun onWechatPay() {
                            wechatpay(pData.orderId, pData.orderType.toInt())
                        }

                        override fun onAliPay() {
                            alipay(pData.orderId, pData.orderType.toInt())
                        }

                    }
                    PaymentTypeDialog(applicationContext, payOnClickListener).showPopupWindow()
                } else if (pData.free) {
                    // Free orders use the order id from this response, whereas paid orders reach
                    // the same screen through onActivityPaySuccess.
                    IntentHelper.showOrderDetailActivityAndShowQrcode(applicationContext, 28, pData.orderId)
                    finish()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                if (resultStatus != null) AppUtil.showShort(resultStatus.message)
            }
        })
    }

    /**
     * Only the order id goes into the request; the order type and Constants.PAYMENT.ACTIVITY_PAY
     * go to AliPayOnDataBack, which handles the reply.
     */
    internal fun alipay(orderId: Int, orderType: Int) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.ACTIVITY_PAY_ALIPAY, AliPayOnDataBack(this, Constants.PAYMENT.ACTIVITY_PAY, orderId, orderType))
    }

    /**
     * Same flow as alipay, but with the WeChat endpoint and WechatPayOnDataBack.
     */
    internal fun wechatpay(orderId: Int, orderType: Int) {
        val map = ArrayMap<String, Any>()
        map["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.ACTIVITY_PAY_WXPAY, WechatPayOnDataBack(this, Constants.PAYMENT.ACTIVITY_PAY, orderId, orderType))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityPaySuccess(params: EventBusNotice.ActivityPaySuccess) {
        // The event's fields are not read; the order id comes from the BaseApplication instance
        // instead.
        IntentHelper.showOrderDetailActivityAndShowQrcode(applicationContext, 28, BaseApplication.getInstance().orderId)
        finish()
    }
}
