/*
 * Shows the third upgrade step, with steps 1 and 2 and the line between them marked done, and lets
 * the user open a signing page. The button asks EXIT_SIGN for a URL and opens it in the same web
 * view activity used for the identity check. On each resume the screen re-reads the user's upgrade
 * status. When that status is 5, it opens step 4 and closes itself.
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
import kotlinx.android.synthetic.main.activity_upgrade_step_3.*

class UpgradeStep3Activity : CommonActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_upgrade_step_3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The selected state marks both earlier steps and their connecting line as completed in
        // the step indicator.
        iv_step_1.isSelected = true
        tv_step_1.isSelected = true

        line_left.isSelected = true

        iv_step_2.isSelected = true
        tv_step_2.isSelected = true

        btn.setOnClickListener { getUrl() }
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so returning from the signing page moves on as soon as the
        // server reports status 5.
        getUserUpdateInfo()
    }

    private fun getUserUpdateInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest<UpgradeInfoBean>(
                this@UpgradeStep3Activity, 0, null, null,
                Urls.GET_USER_UPDATE_INFO, object : RequestHelper.OnDataBack<UpgradeInfoBean> {
            override fun onData(pData: UpgradeInfoBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()

                // Only status 5 advances; null data or any other status, including 4, keeps the
                // user on this screen.
                if (pData != null && pData.status == 5) {
                    IntentHelper.showUpgradeStep4Activity(applicationContext)

                    finish()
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

    private fun getUrl() {
        showProgressDialog()
        RequestHelper.doBaseRequest<String>(
                this@UpgradeStep3Activity, 0, null, null,
                Urls.EXIT_SIGN, object : RequestHelper.OnDataBack<String> {
            override fun onData(pData: String?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()

                // A null or empty URL is ignored silently once the dialog closes.
                if (pData != null && pData.isNotEmpty()) {
                    IntentHelper.showIdentifyWebViewActivity(applicationContext, pData)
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

    override fun getActionBarTitle(): String {
        return "领读者签约"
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
