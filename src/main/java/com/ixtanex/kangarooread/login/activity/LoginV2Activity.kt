/*
 * Entry login screen that passes phone login and WeChat login straight to LoginPresenter, and
 * opens the user agreement and privacy statement pages in a web view. The presenter reads the
 * checkbox through isCheckBoxChecked. The screen shows no action bar or back button and runs
 * immersive. It finishes when a CloseLoginActivity event arrives on the main thread.
 */
package com.ixtanex.kangarooread.login.activity

import android.os.Bundle
import android.view.View

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonMVPActivity
import com.ixtanex.kangarooread.login.presenter.LoginPresenter
import com.ixtanex.kangarooread.login.view.ILoginView
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import kotlinx.android.synthetic.main.activity_login_v2.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginV2Activity : CommonMVPActivity<ILoginView, LoginPresenter>(), ILoginView {
    override fun setPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_v2
    }

    /**
     * True opts in to the base class's EventBus handling so that onCloseLoginActivity can receive
     * the close event.
     */
    override fun registerEventbus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseLoginActivity(params: EventBusNotice.CloseLoginActivity) {
        finish()
    }

    override fun showActionBar(): Boolean {
        return false
    }

    override fun showBackBtn(): Boolean {
        return false
    }

    /**
     * Reads the checkbox at call time, so the presenter always sees its current state.
     */
    override fun isCheckBoxChecked(): Boolean {
        return cb.isChecked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        btn_phone_login.setOnClickListener(this)
        btn_wechat_login.setOnClickListener(this)
        tv_register_protocal.setOnClickListener(this)
        tv_privacy_protocal.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The base class handles the click first; ids not matched below fall through to the empty
        // else branch.
        super.onClick(v)
        v?.let {
            when (it.id) {
                R.id.tv_register_protocal -> {
                    // Opened with the application context; the last argument is the page title,
                    // "User Agreement" here and "Privacy Statement" below.
                    IntentHelper.showWebViewActivity(
                        applicationContext,
                        "https://cdn.books.example/assets/register_app.html",
                        "用户协议"
                    )
                }
                R.id.tv_privacy_protocal -> {
                    IntentHelper.showWebViewActivity(
                        applicationContext,
                        "https://cdn.books.example/resource/appPrivacyPolicy/index.html",
                        "隐私声明"
                    )
                }
                R.id.btn_phone_login -> {
                    mPresenter.phoneLogin()
                }
                R.id.btn_wechat_login -> {
                    mPresenter.wechatLogin()
                }
                else -> {
                }
            }
        }
    }

    override fun isImmerse(): Boolean {
        return true
    }
}
