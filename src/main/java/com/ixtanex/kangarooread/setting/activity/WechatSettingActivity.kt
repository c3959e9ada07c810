/*
 * Shows the bound WeChat nickname and lets the user unbind it. The unbind tap runs two requests in
 * sequence. First comes the unbind call. Then, only if that returns a non-null user, a fresh
 * user-info fetch runs, and its result replaces the user stored in BaseApplication before a
 * success toast and finish. The progress dialog covers only the first request.
 */
package com.ixtanex.kangarooread.setting.activity

import android.os.Bundle

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil

import kotlinx.android.synthetic.main.activity_wechat_setting.*

class WechatSettingActivity : CommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read once in onCreate, so the nickname is not refreshed while this screen stays open. It
        // relies on a non-null stored user.
        tv_wechat_name.text =
            BaseApplication.getInstance().getUser_2()!!.accountVo.wechatNickname
        tv_unbind_wechat.setOnClickListener {
            unbindWechatInfo()
        }
    }

    private fun unbindWechatInfo() {
        showProgressDialog()
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.UNBIND_WECHAT_INFO,
            object : RequestHelper.OnDataBack<UserBean> {
                override fun onData(
                    pData: UserBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // The dialog closes before getUserInfo starts, so the second request runs
                    // without a spinner. A null payload ends the chain with no message.
                    dismissProgressDialog()
                    pData?.let {
                        getUserInfo()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    private fun getUserInfo() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            null,
            Urls.GET_USER_INFO,
            object : RequestHelper.OnDataBack<UserBean> {
                override fun onData(
                    pData: UserBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // SettingActivity rereads the stored user in its onResume, so after this
                    // screen finishes it shows the account data the server just returned.
                    pData?.let {
                        BaseApplication.getInstance()
                            .setUser(pData)
                        AppUtil.showShort("解绑成功")
                        finish()
                    }
                }

                // On failure the screen stays open and the stored user is left as it was before
                // the unbind.
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    override fun getActionBarTitle(): String {
        return "设置"
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wechat_setting
    }

    override fun isImmerse(): Boolean {
        return true
    }

    // False, and this class declares no EventBus subscriber.
    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }
}
