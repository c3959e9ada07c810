/*
 * Shows the page for upgrading an existing subscription, following the same flow as
 * BuyNewServiceActivity with more content and one extra link. onCreate styles the action bar,
 * underlines the cancel link, wires the click targets and loads the upgrade detail. Only that
 * first load fills the title, rights, remaining count, tip and rules. onRestart reloads with
 * isRestart true, so only allowSubscription and message change. The main button runs the reader
 * check, which reads those two fields. The defaults, allowed with an empty message, apply until
 * the first response arrives.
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
 * 老签 UpgradeNewServiceActivity
 */
class UpgradeNewServiceActivity : CommonActivity() {


    override fun getLayoutId(): Int = R.layout.activity_upgrade_new_service

    override fun getActionBarTitle(): String = "领取限时福利，升级服务"

    override fun showActionBar(): Boolean = true

    override fun getActionBarBackgroundColor(): Int = Color.parseColor("#2D374D")

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun showBackBtn(): Boolean =true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        setTitleTextColot(Color.WHITE)
        setBackIcon(R.mipmap.ic_back_btn_white_v2)
        // setFlags sets the underline flag as the paint's only flag, clearing any others.
        findViewById<TextView>(R.id.tv_cancel_appointment).getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG) //下划线
        findViewById<TextView>(R.id.tv_cancel_appointment).setOnClickListener(this)
        init()
        // false lets this load fill the views; the onRestart call passes true and only refreshes
        // the stored flag and message.
        getDetail(false)
    }

    override fun onRestart() {
        super.onRestart()
        getDetail(true)
    }

    private fun init() {
        findViewById<CustomButton>(R.id.btn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_auto_pay).setOnClickListener(this)
        // tv_upgrade is the extra link this screen has beyond the buy screen's targets.
        findViewById<TextView>(R.id.tv_upgrade).setOnClickListener(this)
    }




    /**
     * Both are written by getDetail and read by checkRefer, so the check uses whatever the most
     * recent detail response said.
     */
    private var allowSubscription = true
    private var message = ""
    private fun getDetail(isRestart :Boolean) {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null, null,
            Urls.UPGRADE_NEW_SERVICE_DETAIL,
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
                        // Unlike the buy screen, nothing is checked for emptiness before the views
                        // are filled; an empty rights or rules list simply yields empty text.
                        if (!isRestart) {
                            findViewById<TextView>(R.id.tv_pay_type).text = pData.title
                            findViewById<TextView>(R.id.tv_name).text = pData.subTitle
                            // Appends a newline after each right that does not equal the last one,
                            // so ["x","y"] becomes "x\ny".
                            findViewById<TextView>(R.id.tv_rights).text = pData.rights.foldIndexed("") { index, acc, s -> acc + if (s == pData.rights[pData.rights.size-1]) s else "$s\n" }
                            // leftCount is shown exactly as the server sends it.
                            findViewById<TextView>(R.id.tv_left_count).text = pData.leftCount
                            findViewById<TextView>(R.id.tv_tip).text = pData.tip
                            // Builds the rules text the same way as the rights above.
                            findViewById<TextView>(R.id.tv_rules).text = pData.chargingRules.foldIndexed("") { index, acc, s -> acc + if (s == pData.chargingRules[pData.chargingRules.size-1]) s else "$s\n" }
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


    //校验阅读者身份
    private fun checkRefer() {
        // Shown here and dismissed in both callbacks, whether the check succeeds or fails.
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
                    // A null result just closes the progress dialog and makes no navigation.
                    if (pData != null) {
                        if (pData == true) {
                            // A confirmed reader goes to the baby info screen only if subscription
                            // is allowed; otherwise the stored message appears as a dialog title.
                            if(allowSubscription){
                                IntentHelper.showBabyInfoActivity(applicationContext, "babyCourse")
                            }else{
                                showDialog(message)
                            }
                        } else {
                            // An unconfirmed reader goes to code input tagged "checkReader", just
                            // as on the buy screen.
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
     * Shows msg as the title with no body and only the confirm button, so the user can only
     * dismiss it.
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
        // The base handler runs before the id switch; ids not listed below are left to it.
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
            R.id.tv_upgrade -> {
                IntentHelper.showWebViewActivity(
                    applicationContext,
                    "https://web.readapp.example/#/subscribe-old-to-new"
                )
            }
            // Opens the help detail entry with id 107, the same entry the buy screen uses.
            R.id.tv_cancel_appointment -> {
                IntentHelper.showHelpDetailActivity(
                    applicationContext,
                    107
                )
            }
        }

    }

}
