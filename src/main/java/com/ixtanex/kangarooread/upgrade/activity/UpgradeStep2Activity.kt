/*
 * Shows the second upgrade step, with step 1 marked done, and lets the user start an identity
 * check in a web view. The button asks START_AUTH_CHECK for a URL and opens it. Each time the
 * screen resumes, including on return from that web view, it reads the user's upgrade status from
 * the server. When that status calls for it, the screen jumps ahead to step 3 or step 4 and closes
 * itself.
 */
package com.ixtanex.kangarooread.upgrade.activity

import android.os.Bundle
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.upgrade.entity.UpgradeInfoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import kotlinx.android.synthetic.main.activity_upgrade_step_2.*

class UpgradeStep2Activity : CommonActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_upgrade_step_2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Selecting the step-1 icon and label marks that step as completed in the step indicator.
        iv_step_1.isSelected = true
        tv_step_1.isSelected = true

        btn.setOnClickListener { getIdentifyUrl() }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume rather than once in onCreate, so progress made in the web view is
        // picked up when the user comes back.
        getUserUpdateInfo()
    }

    private fun getUserUpdateInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest<UpgradeInfoBean>(
                this@UpgradeStep2Activity, 0, null, null,
                Urls.GET_USER_UPDATE_INFO, object : RequestHelper.OnDataBack<UpgradeInfoBean> {
            override fun onData(pData: UpgradeInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()

                if (pData != null) {
                    // Status 4 leads to step 3 and status 5 to step 4. Null data or any other
                    // status keeps the user on this screen.
                    if (pData.status == 4) {
                        IntentHelper.showUpgradeStep3Activity(applicationContext)

                        finish()
                    } else if (pData.status == 5) {
                        IntentHelper.showUpgradeStep4Activity(applicationContext)

                        finish()
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()

                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    private fun getIdentifyUrl() {
        showProgressDialog()
        RequestHelper.doBaseRequest<String>(
                this@UpgradeStep2Activity, 0, null, null,
                Urls.START_AUTH_CHECK, object : RequestHelper.OnDataBack<String> {
            override fun onData(pData: String?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()

                // Only a non-empty URL opens the web view; a null or empty one just closes the
                // dialog, with no message shown.
                if (pData != null && pData.isNotEmpty()) {
                    IntentHelper.showIdentifyWebViewActivity(applicationContext, pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()

                // Failures show the server's message when one is given; otherwise the dialog
                // simply closes.
                if (resultStatus != null) {
                    AppUtil.showShort(resultStatus.message)
                }
            }
        })
    }

    override fun getActionBarTitle(): String {
        return "实名认证"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }
}
