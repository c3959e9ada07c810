/*
 * Shows the page for taking out a new subscription and sends the user on once their reader status
 * is confirmed. onCreate styles the dark action bar, wires three click targets and loads the
 * detail, which fills the payment views and stores allowSubscription and message. onRestart
 * reloads the detail with isRestart true, so only those two fields are refreshed. The main button
 * calls checkRefer, which reads those fields. If the user taps before the first detail response
 * arrives, the defaults apply: allowed, with an empty message.
 */
package com.ixtanex.kangarooread.payment.activity

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.payment.entity.BuyNewServiceBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.qmui.QMUIStatusBarHelper

/**
 * 新签 BuyNewServiceActivity
 */
class BuyNewServiceActivity : CommonActivity() {


    override fun getLayoutId(): Int = R.layout.activity_buy_new_service

    override fun getActionBarTitle(): String = "成为订阅会员"

    override fun showActionBar(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = Color.parseColor("#2D374D")

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun showBackBtn(): Boolean =true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        // Passing false lets this first load fill the views; later loads from onRestart only
        // update the stored flag and message.
        getDetail(false)
    }

    override fun onRestart() {
        super.onRestart()
        getDetail(true)
    }

    private fun init() {
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        setTitleTextColot(Color.WHITE)
        setBackIcon(R.mipmap.ic_back_btn_white_v2)
        // setFlags replaces the paint's existing flags with the underline flag alone.
        findViewById<TextView>(R.id.tv_cancel_appointment).getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG) //下划线
        findViewById<TextView>(R.id.tv_cancel_appointment).setOnClickListener(this)
        findViewById<CustomButton>(R.id.btn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_auto_pay).setOnClickListener(this)
    }

    //校验阅读者身份
    private fun checkRefer() {
        // The progress dialog shown here is dismissed in both onData and onFail.
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null, null,
            Urls.CHECK_READER,
            object : RequestHelper.OnDataBack<Boolean?> {
                override fun onData(
                    pData: Boolean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    // A null result only dismisses the dialog and does nothing more.
                    if (pData != null) {
                        if (pData == true) {
                            // A confirmed reader goes to the baby info screen only when the last
                            // detail response allowed subscription; otherwise the server's message
                            // is shown in a dialog.
                            if(allowSubscription){
                                IntentHelper.showBabyInfoActivity(
                                    applicationContext,
                                    "babyCourse"
                                )
                            }else{
                                showDialog(message)
                            }
                        } else {
                            // An unconfirmed reader is sent to code input, tagged with
                            // "checkReader" so that screen can tell where the request came from.
                            IntentHelper.showInputCodeActivity(
                                applicationContext,
                                true,
                                "checkReader"
                            )
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            }
        )

    }

    /**
     * Shared with checkRefer and overwritten by every detail response, including those after a
     * restart.
     */
    private var allowSubscription = true
    private var message = ""
    private fun getDetail(isRestart :Boolean) {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null, null,
            Urls.BUY_NEW_SERVICE_DETAIL,
            object : RequestHelper.OnDataBack<BuyNewServiceBean?> {
                override fun onData(
                    pData: BuyNewServiceBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()
                    if (pData != null) {
                        allowSubscription= pData.allowSubscription
                        message = pData.message
                        // The views are filled only on the first load and only when at least one
                        // payment way exists; only the first payment way is shown.
                        if (!isRestart && pData.paymentWay.isNotEmpty()) {
                            findViewById<TextView>(R.id.tv_payment_type).text = pData.paymentWay[0].label
                            findViewById<TextView>(R.id.tv_payment_amount).text = "¥" +AppUtil.subZeroAndDot(pData.paymentWay[0].payAmount)
                            findViewById<TextView>(R.id.tv_payment_des).text = pData.tip
                            // Appends a newline after each rule that does not equal the last rule,
                            // so ["a","b","c"] becomes "a\nb\nc" and an empty list becomes "".
                            findViewById<TextView>(R.id.tv_payment_rules).text = pData.chargingRules.foldIndexed("") { index, acc, s -> acc + if (s == pData.chargingRules[pData.chargingRules.size-1]) s else "$s\n" }
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }

            }
        )

    }

    /**
     * msg becomes the dialog title, with an empty body and a single confirm button.
     */
    private fun showDialog(msg: String){
        val content = DialogContent()
        content.title = msg
        content.content = ""
        content.showCancelBtn = false
        content.ok = "知道了"
        CommonDialogFragment.newInstance(content)
            .show(supportFragmentManager, "CommonDialogFragment")
    }

    override fun onClick(view: View?) {
        // Base click handling runs first, then this switch handles the three ids wired in init.
        super.onClick(view)
        when (view?.id) {
            R.id.btn -> {
                checkRefer()
            }
            R.id.tv_auto_pay -> {
                IntentHelper.showWebViewActivity(
                    applicationContext,
                    "https://web.readapp.example/#/subscribe-xufei"
                )
            }
            R.id.tv_cancel_appointment -> {
                IntentHelper.showHelpDetailActivity(
                    applicationContext,
                    107
                )
            }
        }

    }

}
