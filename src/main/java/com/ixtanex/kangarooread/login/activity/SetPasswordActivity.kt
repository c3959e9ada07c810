/*
 * Second login step that collects an SMS verification code and, in some flows, a password for the
 * phone number passed in the intent. The intent extras pick one of four submit paths in onClick:
 * WeChat registration when a WXAuthBean is present, otherwise verify-code login for user_type 3,
 * password reset for 4, or plain login for any other value. Both inputs share one TextWatcher,
 * which hands both current values to SetPasswordPresenter. The presenter reaches back through the
 * show/set methods to drive hints, clear icons, the submit button and the send-code button's text,
 * colour, background and enabled state. onCreate requests a code at once and onDestroy forwards to
 * the presenter.
 */
package com.ixtanex.kangarooread.login.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonMVPActivity
import com.ixtanex.kangarooread.login.entity.WXAuthBean
import com.ixtanex.kangarooread.login.presenter.SetPasswordPresenter
import com.ixtanex.kangarooread.login.view.ISetPasswordView
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import kotlinx.android.synthetic.main.activity_set_password.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SetPasswordActivity : CommonMVPActivity<ISetPasswordView, SetPasswordPresenter>(),
    ISetPasswordView, TextWatcher {
    override fun setPresenter(): SetPasswordPresenter {
        return SetPasswordPresenter()
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_set_password
    }

    /**
     * Defaults to 1 when the extra is missing, which matches neither 3 nor 4, so a bean-less
     * launch without the extra submits through login().
     */
    private val userType: Int by lazy { intent.getIntExtra("user_type", 1) }
    /**
     * Falls back to "" when missing; the masking regex then matches nothing and the label ends
     * right after its prefix.
     */
    private val phone: String by lazy { intent.getStringExtra("phone") ?: "" }
    /**
     * Null when there is no "bean" extra; when it is non-null it overrides userType in every is*
     * check below.
     */
    private val wxAuthBean: WXAuthBean? by lazy { intent.getSerializableExtra("bean") as WXAuthBean? }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return false
    }

    override fun registerEventbus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseLoginActivity(params: EventBusNotice.CloseLoginActivity) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.iv_actionbar_back).setImageResource(R.mipmap.ic_close_small)
        // The regex masks the middle four digits of each run of 11 digits, e.g. "12345678901"
        // becomes "123****8901", and shorter numbers stay unchanged. Both labels get the same
        // text, and the UI methods choose which one is visible.
        tv_phone.text = "短信验证码已发送至${phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")}"
        tv_bind_phone.text = "短信验证码已发送至${phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")}"
        et_verify_code.addTextChangedListener(this)
        et_set_password.addTextChangedListener(this)
        tv_send_code.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        iv_delete_verify_code.setOnClickListener(this)
        iv_delete_password.setOnClickListener(this)
        // Fires the click listener registered just above, so a code is requested as soon as the
        // screen opens; it must stay after setOnClickListener or nothing would be sent.
        tv_send_code.callOnClick()

        // Called last, once every view and listener is ready.
        mPresenter.setActivityType()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Ignores s because the watcher serves two fields; it reads both, so an edit in either
        // field re-evaluates both.
        mPresenter.afterTextChanged(getVerifyCode(), getPassword())
    }

    override fun showVerifyCodeHint(show: Boolean) {
        // INVISIBLE keeps the hint's space so the fields do not jump when it toggles.
        tv_hint_code.visibility = if (show) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    override fun showClearVerifyCode(show: Boolean) {
        iv_delete_verify_code.visibility = if (show) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    override fun showPasswordHint(show: Boolean) {
        tv_hint_password.visibility = if (show) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    override fun showClearPassword(show: Boolean) {
        iv_delete_password.visibility = if (show) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    override fun setBtnBackgroundRes(res: Int) {
        btn_login.setBackgroundRes(res)
    }

    override fun setVerifyCodeBtnEnable(enable: Boolean) {
        tv_send_code.isEnabled = enable
    }

    override fun setVerifyCodeBtnBackgroundRes(res: Int) {
        tv_send_code.setBackgroundResource(res)
    }

    override fun setVerifyCodeBtnText(text: String) {
        tv_send_code.text = text
    }

    override fun getPhoneNum(): String {
        return phone
    }

    override fun getType(): Int {
        return userType
    }

    override fun setVerifyCodeBtnTextColor(color: Int) {
        tv_send_code.setTextColor(color)
    }

    override fun getPassword(): String {
        return et_set_password.text.toString()
    }

    override fun getVerifyCode(): String {
        return et_verify_code.text.toString()
    }

    /**
     * True only without a bean and with user_type 3; the bean check keeps it exclusive with
     * isWechatBindPhone.
     */
    override fun isVerifyCodeLogin(): Boolean {
        return wxAuthBean == null && userType == 3
    }

    override fun isWechatBindPhone(): Boolean {
        return wxAuthBean != null
    }

    /**
     * True only without a bean and with user_type 4.
     */
    override fun isResetPassword(): Boolean {
        return wxAuthBean == null && userType == 4
    }

    /**
     * Relabels the submit button "Submit" for the reset flow.
     */
    override fun showResetPasswordUI() {
        btn_login.text = "提交"
    }

    /**
     * Hides the password row, its divider and its hint, and swaps the masked-phone label for
     * tv_bind_phone; the result is the same as showWechatBindPhoneUI.
     */
    override fun showVerifyLoginUI() {
        tv_phone.visibility = View.GONE
        tv_bind_phone.visibility = View.VISIBLE
        tv_hint_password.visibility = View.GONE
        rl_set_password.visibility = View.GONE
        line_set_password.visibility = View.GONE
    }

    override fun showWechatBindPhoneUI() {
        tv_phone.visibility = View.GONE
        tv_bind_phone.visibility = View.VISIBLE
        tv_hint_password.visibility = View.GONE
        rl_set_password.visibility = View.GONE
        line_set_password.visibility = View.GONE
    }

    override fun getWechatAuthBean(): WXAuthBean? {
        return wxAuthBean
    }

    /**
     * isShown is false when the row or any ancestor is not visible, so it returns false after
     * either UI method above has hidden rl_set_password.
     */
    override fun isPasswordEdtTextShown(): Boolean {
        return rl_set_password.isShown
    }

    override fun finishActivity() {
        finish()
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                R.id.tv_send_code -> {
                    mPresenter.sendVerifyCode()
                }
                R.id.btn_login -> {
                    // The bean is checked first, so a WeChat bind wins over any user_type;
                    // anything not matched ends in login().
                    if (this.isWechatBindPhone()) {
                        mPresenter.wechatRegister()
                    } else if (this.isVerifyCodeLogin()) {
                        mPresenter.verifyCodeLogin()
                    } else if (this.isResetPassword()) {
                        mPresenter.resetPassword()
                    } else {
                        mPresenter.login()
                    }
                }
                R.id.iv_delete_verify_code -> {
                    // Assigning a new Editable triggers afterTextChanged, so the presenter
                    // refreshes hints and the button just as it would for typed input.
                    et_verify_code.text = Editable.Factory.getInstance().newEditable("")
                }
                R.id.iv_delete_password -> {
                    et_set_password.text = Editable.Factory.getInstance().newEditable("")
                }
                else -> {
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwarded after super.onDestroy so the presenter is told when the screen is torn down.
        mPresenter.onDestroy()
    }
}
