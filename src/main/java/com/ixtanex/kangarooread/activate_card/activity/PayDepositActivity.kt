/*
 * Shows the deposit page for one order and offers two paths: paying a deposit through Alipay or
 * WeChat Pay, or applying for a deposit-free rental backed by WeChat Pay score. Intent extras fix
 * the order id, order type, source and whether the paid option appears, and onCreate uses them to
 * pick the tip text and button visibility before routing every tap to onClick. The deposit-free
 * path requests signed parameters from the server and hands them to WXOpenBusinessUtil, and on
 * failure it offers the paid path instead. A ClosePayDepositActivity event waits three seconds,
 * posts RefreshFlutterDeposit and closes the page.
 */
package com.ixtanex.kangarooread.activate_card.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.entity.DepositOrderBean
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.payment.AliPayOnDataBack
import com.ixtanex.kangarooread.utils.payment.WXOpenBusinessUtil
import com.ixtanex.kangarooread.utils.payment.WechatPayOnDataBack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 缴纳押金页
 */
class PayDepositActivity : CommonActivity() {
    /**
     * Read lazily, on first use after the intent is set; null when the caller sends no source, and
     * then onCreate keeps the layout's own tip text.
     */
    private val source by lazy { intent.getStringExtra("SOURCE") } //来源，如 subscribe、exchangeCode
    /**
     * Defaults to 0 when the extra is missing; this value goes unchanged as orderId into every
     * request on this page.
     */
    private val orderId by lazy { intent.getIntExtra("id", 0) } //订单id
    private val orderType by lazy { intent.getIntExtra("TYPE", 0) } //订单类型
    /**
     * Defaults to true, so a caller that omits the extra gets the paid button, its agreement link
     * and the divider line.
     */
    private val showDepositBtn by lazy { intent.getBooleanExtra("show", true) } //是否显示官方押金按钮

    /**
     * The title follows the same flag, so a page without the paid button reads as a deposit-free
     * application.
     */
    override fun getActionBarTitle() = if (showDepositBtn) "缴纳押金" else "申请免押金"

    override fun getLayoutId() = R.layout.activity_pay_deposit

    override fun isImmerse() = true

    override fun getActionBarBackgroundColor() = 0

    override fun showActionBar() = true

    override fun showBackBtn() = true

    /**
     * Returning true has the base class register this activity, which onClosePayDepositActivity
     * needs in order to receive its event.
     */
    override fun registerEventbus() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Branch order decides the text: exchangeCode gets the 199 version; any other source
        // except subscribe gets 199 only when the user is not on the new service; everything else
        // gets 299. For example, source "renew" with isNewService false shows 199, while source
        // "subscribe" always shows 299.
        if (source != null) {
            if (source == "exchangeCode") {
                findViewById<TextView>(R.id.tv_tip_1).text =
                    "全年押金：¥199；\n拒不归还、损坏等违约情况以绘本定价针对押金进行扣费；"
                findViewById<TextView>(R.id.tv_tip_2).text =
                    """
                        1. 1年订阅期结束后，支付分订单自动完结；
                        2. 正常的订阅结束平台不会收取任何费用；
                        3. 若发生了拒不归还绘本、破损不赔付的情况，平台才会启动扣费流程；
                        4. 授权的自动扣费上限为￥199；
                        5. 若对于扣费有异议，可联系微信支付分申诉；
                        6. 点击“免押金租借”即可使用。
                    """.trimIndent()
            } else if (source != "subscribe" && !BaseApplication.getInstance().user_2.isNewService) {
                findViewById<TextView>(R.id.tv_tip_1).text =
                    "全年押金：¥199；\n拒不归还、损坏等违约情况以绘本定价针对押金进行扣费；"
                findViewById<TextView>(R.id.tv_tip_2).text =
                    """
                        1. 1年订阅期结束后，支付分订单自动完结；
                        2. 正常的订阅结束平台不会收取任何费用；
                        3. 若发生了拒不归还绘本、破损不赔付的情况，平台才会启动扣费流程；
                        4. 授权的自动扣费上限为￥199；
                        5. 若对于扣费有异议，可联系微信支付分申诉；
                        6. 点击“免押金租借”即可使用。
                    """.trimIndent()
            } else {
                findViewById<TextView>(R.id.tv_tip_1).text =
                    "全年押金：¥299；\n拒不归还、损坏等违约情况以绘本定价针对押金进行扣费；"
                findViewById<TextView>(R.id.tv_tip_2).text =
                    """
                        1. 1年订阅期结束后，支付分订单自动完结；
                        2. 正常的订阅结束平台不会收取任何费用；
                        3. 若发生了拒不归还绘本、破损不赔付的情况，平台才会启动扣费流程；
                        4. 授权的自动扣费上限为￥299；
                        5. 若对于扣费有异议，可联系微信支付分申诉；
                        6. 点击“免押金租借”即可使用。
                    """.trimIndent()

            }
        }


        // The agreement box starts selected, so the deposit-free button works on the first tap
        // unless the user clears it.
        findViewById<TextView>(R.id.tv_agree_protocol).isSelected = true

        //官方押金按钮显示
        findViewById<TextView>(R.id.official_deposit_pay_btn).visibility =
            if (showDepositBtn) View.VISIBLE else View.INVISIBLE
        // The paid button uses INVISIBLE and keeps its layout space, while this link and the line
        // use GONE and collapse.
        findViewById<TextView>(R.id.tv_protocol_offical).visibility =  if (showDepositBtn) View.VISIBLE else View.GONE
        //线条显示
        findViewById<View>(R.id.line).visibility = if (showDepositBtn) View.VISIBLE else View.GONE

        // All five views share this activity as listener, and onClick tells them apart by view id.
        findViewById<TextView>(R.id.tv_agree_protocol).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)
        findViewById<TextView>(R.id.official_deposit_pay_btn).setOnClickListener(this)
        findViewById<CustomButton>(R.id.wechat_deposit_pay_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol_offical).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The base class handles the click first, then the id switch below runs.
        super.onClick(v)
        when (v?.id) {
            // Selection state serves as the checkbox value that the deposit-free branch reads.
            R.id.tv_agree_protocol -> {
                //同意复选框
                findViewById<TextView>(R.id.tv_agree_protocol).isSelected =
                    !findViewById<TextView>(R.id.tv_agree_protocol).isSelected
            }
            R.id.tv_protocol -> {
                //《微信支付分委托扣款授权书》
                IntentHelper.showWebViewActivity(
                    applicationContext,
                    "https://web.picturebook.example/#/zhifufen-agreement"
                )
            }
            R.id.tv_protocol_offical -> {
                IntentHelper.showWebViewActivity(
                    applicationContext,
                    "https://web.picturebook.example/#/member-agreement"
                )
            }

            R.id.official_deposit_pay_btn -> {
                //官方押金支付
                officialDepositPay()
            }
            R.id.wechat_deposit_pay_btn -> {
                //微信支付分免押
                if (!findViewById<TextView>(R.id.tv_agree_protocol).isSelected) {
                    AppUtil.showShort("请点击查看并同意《微信支付分委托扣款授权书》")
                    return
                }
                wxScorePay(orderId)
            }
        }
    }

    /**
     * 支付宝支付押金
     */
    private fun alipay(orderId: Int, orderType: Int) {
        // Only the order id is sent, and the progress dialog opens before the request; the
        // response goes to AliPayOnDataBack along with the order id and type.
        val data = android.util.ArrayMap<String, Any>()
        data["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this@PayDepositActivity, 1,
            data, null, Urls.DEPOSIT_PAY_ALIPAY,
            AliPayOnDataBack(this, Constants.PAYMENT.PAY_WX_SCORE, orderId, orderType)
        )
    }

    /**
     * 微信支付押金
     */
    private fun wechatpay(orderId: Int, orderType: Int) {
        // Same request shape as alipay but to the WeChat deposit endpoint, with
        // WechatPayOnDataBack receiving the result.
        val data = android.util.ArrayMap<String, Any>()
        data["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this@PayDepositActivity, 1,
            data, null, Urls.DEPOSIT_PAY_WECHAT,
            WechatPayOnDataBack(this, Constants.PAYMENT.PAY_WX_SCORE, orderId, orderType)
        )
    }

    /**
     * 微信支付分免押
     */
    private fun wxScorePay(orderId: Int) {
        val data = android.util.ArrayMap<String, Any>()
        data["orderId"] = orderId
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this@PayDepositActivity, 1,
            data, null, Urls.WX_SCORE_PAY,
            object : RequestHelper.OnDataBack<DepositOrderBean?> {
                // The dialog is closed first; parameters are forwarded to showDeposite only when
                // the body is non-null, so a null body just ends the spinner.
                override fun onData(
                    pData: DepositOrderBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    pData?.let { showDeposite(it) }
                }

                // On failure the user is asked whether to pay the deposit instead: OK opens the
                // payment type chooser, cancel leaves the page as it is.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    val content = DialogContent()
                    content.title = "提示"
                    content.content = "获取免押失败，是否缴纳押金使用？"
                    CommonDialogFragment.newInstance(content)
                        .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickCancel() {}
                            override fun onClickOk() {
                                officialDepositPay()
                            }

                        })
                        .show(supportFragmentManager, "CommonDialogFragment")
                }
            })
    }

    /**
     * 支付方式选择
     */
    fun officialDepositPay() {
        // Both choices read the activity's own orderId and orderType, so this method needs no
        // arguments and can be called from the failure dialog.
        val mOnPayClickListener = object : PaymentTypeDialog.OnPayClickListener {
            override fun onAliPay() {
                alipay(orderId, orderType)
            }

            override fun onWechatPay() {
                wechatpay(orderId, orderType)
            }

        }
        // The popup reports the chosen method back through the listener; no request is made until
        // one is picked.
        val dialog = PaymentTypeDialog(applicationContext, mOnPayClickListener)
        dialog.showPopupWindow()
    }

    private fun showDeposite(pData: DepositOrderBean) {
    // Each value is prefixed with its key exactly as the server returned it; a null field would
    // become the text "null".
    val mchId="mch_id=${pData.mch_id}"
        val mpPackage = "package=${pData.mpPackage}"
        val timestamp ="timestamp=${pData.timestamp}"
        val nonceStr="nonce_str=${pData.nonce_str}"
        val signType="sign_type=${pData.sign_type}"
        val sign ="sign=${pData.sign}"
        // The fields are joined with & in this fixed order, e.g.
        // "mch_id=1&package=p&timestamp=2&nonce_str=n&sign_type=s&sign=x". Nothing is URL-encoded,
        // so values are passed exactly as received.
        val para =  mchId+ "&" + mpPackage + "&" +timestamp+"&"+nonceStr+"&"+signType+"&"+sign
        // The joined string is the only input WXOpenBusinessUtil receives for this request.
        WXOpenBusinessUtil(applicationContext, para).wechatOpenBusiness()
    }

    /**
     * 关闭缴纳押金页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClosePayDepositActivity(params: EventBusNotice.ClosePayDepositActivity) {
        // The dialog covers a fixed three-second wait run on the IO dispatcher; the UI work then
        // switches back to the main thread, since dialogs and finish must run there.
        showProgressDialog()
        CoroutineScope(Dispatchers.IO).launch {
            delay(3 * 1000)
            withContext(Dispatchers.Main) {
                dismissProgressDialog()
                // An empty string is posted so listeners reload deposit state; the post comes
                // before finish so it is sent while the page is still open.
                EventBus.getDefault().post(EventBusNotice.RefreshFlutterDeposit(""))

                finish()
            }
        }

    }
}
