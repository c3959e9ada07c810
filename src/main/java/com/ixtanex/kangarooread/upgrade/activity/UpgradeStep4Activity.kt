/*
 * Runs the upgrade step where the user links their phone to WeCom and joins 「好奇说」. onCreate marks
 * the first three step indicators, fills the prompt with the account phone's last four digits,
 * wires both buttons, then loads the camp tip. The check button queries upgrade status: status 7
 * opens the finish screen and closes this one, and any other status shows a dialog that leads back
 * to WeCom.
 */
package com.ixtanex.kangarooread.upgrade.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.HasCampBean
import com.ixtanex.kangarooread.upgrade.entity.UpgradeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent

/**
 * 类描述：（升级引导流程）绑定企业微信
 */
class UpgradeStep4Activity : CommonActivity() {

    override fun getActionBarTitle(): String? {
        return "绑定企业微信"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_upgrade_step_4
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Selects the step 1 to 3 icons, labels and both connecting lines so the indicator shows
        // those steps as reached.
        findViewById<AppCompatImageView>(R.id.iv_step_1).isSelected = true
        findViewById<TextView>(R.id.tv_step_1).isSelected = true
        findViewById<View>(R.id.line_left).isSelected = true
        findViewById<AppCompatImageView>(R.id.iv_step_2).isSelected = true
        findViewById<TextView>(R.id.tv_step_2).isSelected = true
        findViewById<View>(R.id.line_center).isSelected = true
        findViewById<AppCompatImageView>(R.id.iv_step_3).isSelected = true
        findViewById<TextView>(R.id.tv_step_3).isSelected = true

        val phone = BaseApplication.getInstance().user_2.accountVo.contactPhone
        // substring(length - 4, length) keeps only the last four characters, so a phone ending in
        // 5678 is shown as 5678.
        findViewById<TextView>(R.id.tv_center).text = "请用您尾号${phone.substring(phone.length - 4, phone.length)}手机号 或 该手机号绑定的微信\n前往企业微信登录并加入「好奇说」"

        findViewById<TextView>(R.id.btn_wechat).setOnClickListener {
            jumpToWework()
        }
        findViewById<CustomButton>(R.id.btn).setOnClickListener {
            getUserUpdateInfo()
        }

        // The camp tip is requested on every creation and uses the same progress dialog as the
        // status check.
        hasCamp()
    }

    /**
     * 打开企业微信，未安装时跳转到企业微信官网
     */
    private fun jumpToWework() {
        try {
            // getLaunchIntentForPackage returns null when WeCom has no launch intent, and
            // startActivity then throws, which sends control to the catch branch.
            startActivity(packageManager.getLaunchIntentForPackage("com.tencent.wework"))
        } catch (e: Exception) {
            AppUtil.showShort("请安装企业微信")
            // Fallback opens the WeCom website through ACTION_VIEW, normally in a browser.
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse("https://work.weixin.qq.com/")
            startActivity(intent)
        }
    }

    /**
     * Asks the server for the user's upgrade progress and either moves on or prompts the user to
     * finish joining in WeCom.
     */
    private fun getUserUpdateInfo() {
        // The dialog shown here is dismissed in both onData and onFail, so every completed request
        // hides it.
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.GET_USER_UPDATE_INFO, object: RequestHelper.OnDataBack<UpgradeInfoBean> {
            override fun onData(pData: UpgradeInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null payload only dismisses the dialog; the user stays on this step with no
                // message.
                pData?.let {
                    // Only status 7 counts as done; any other value, including the default 0,
                    // shows the reminder dialog.
                    if (it.status == 7) {
                        // 完成认证了
                        IntentHelper.showFinishUpgradeActivity(applicationContext)
                        // Closing this activity removes it from the back stack, so going back from
                        // the finish screen skips this step.
                        finish()
                    } else {
                        var content = DialogContent()
                        content.title = "未检测到当前手机号登录企业微信并加入好奇说。"
                        content.ok = "前往企业微信"
                        // Only the OK button is shown, and it reopens WeCom through the same
                        // fallback path as the WeCom button.
                        content.showCancelBtn = false
                        CommonDialogFragment.newInstance(content).setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                jumpToWework()
                            }

                            // Left empty because the dialog hides its cancel button.
                            override fun onClickCancel() {

                            }

                        }).show(supportFragmentManager, "CommonDialogFragment")
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                // The server message is shown only when a status object arrives; a null status
                // fails silently.
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    /**
     * Loads whether a camp notice applies and shows or hides tv_tip to match.
     */
    private fun hasCamp() {
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.HAS_GIVING_STORY_CAMP, object: RequestHelper.OnDataBack<HasCampBean> {
            override fun onData(pData: HasCampBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.let {
                    // showMsg false hides the tip, but the text is still set from content either
                    // way.
                    findViewById<TextView>(R.id.tv_tip).visibility = if (it.showMsg) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.tv_tip).text = it.content
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }
}
