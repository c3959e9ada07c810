/*
 * Password login screen built on the MVP base: the activity only reads and updates views, while
 * InputPasswordPresenter receives text changes and the login click and calls back through the
 * IInputPasswordView methods. The activity is itself the TextWatcher for the password field and
 * the click listener for the login button, the two text links and the clear icon. The phone number
 * comes from the "phone" extra and is shown masked above the field. A CloseLoginActivity notice on
 * the EventBus finishes the screen.
 */
package com.ixtanex.kangarooread.login.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonMVPActivity
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.login.presenter.InputPasswordPresenter
import com.ixtanex.kangarooread.login.view.IInputPasswordView
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InputPasswordActivity :
    CommonMVPActivity<IInputPasswordView, InputPasswordPresenter>(),
    IInputPasswordView,
    TextWatcher {

    /**
     * A missing extra becomes an empty string, which both the masked label and getPhoneNum then
     * use.
     */
    private val phone by lazy { return@lazy intent.getStringExtra("phone") ?: "" }

    override fun setPresenter() = InputPasswordPresenter()

    /**
     * Looks the field up on every call instead of caching it, so the presenter always gets the
     * current text.
     */
    override fun getPassword() = findViewById<AppCompatEditText>(R.id.et_password).text.toString()

    override fun clearPassword() =
        findViewById<AppCompatEditText>(R.id.et_password).setText(Editable.Factory.getInstance().newEditable(""))

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so nearby views don't shift when it
     * toggles; showHint works the same way.
     */
    override fun showClearPassword(show: Boolean) {
        findViewById<AppCompatImageView>(R.id.iv_delete_password).visibility =
            if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun getPhoneNum() = phone

    override fun showHint(show: Boolean) {
        findViewById<TextView>(R.id.tv_hint).visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun setBtnBackgroundRes(res: Int) {
        findViewById<CustomButton>(R.id.btn_login).setBackgroundRes(res)
    }

    override fun getLayoutId(): Int = R.layout.activity_input_password

    override fun isImmerse(): Boolean = false

    override fun registerEventbus(): Boolean = true

    override fun showActionBar(): Boolean = true

    override fun showBackBtn(): Boolean = true

    override fun getActionBarTitle(): String = ""

    override fun getActionBarBackgroundColor(): Int = Color.TRANSPARENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.iv_actionbar_back).setImageResource(R.mipmap.ic_close_small)
        // Masks the middle four digits, so 13912345678 shows as 139****5678.
        findViewById<TextView>(R.id.tv_phone_num).text = "请输入${phone.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")}的登录密码"
        // Passing this works because the activity implements TextWatcher and, through its base
        // class, the click listener.
        findViewById<AppCompatEditText>(R.id.et_password).addTextChangedListener(this)
        findViewById<CustomButton>(R.id.btn_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget_password).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_login_by_code).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_delete_password).setOnClickListener(this)
    }

    /**
     * Only afterTextChanged forwards to the presenter; the other two callbacks are empty.
     */
    override fun afterTextChanged(s: Editable?) {
        mPresenter.afterTextChanged(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Base handling runs first. Then the clear icon empties the field, login goes to the
     * presenter, and the two links open the set-password screen for this phone with mode 4 or 3.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        view?.let {
            when (it.id) {
                R.id.iv_delete_password -> clearPassword()
                R.id.btn_login -> mPresenter.phoneLogin()
                R.id.tv_forget_password -> IntentHelper.showSetPasswordActivity(
                    applicationContext,
                    phone,
                    4
                )
                R.id.tv_login_by_code -> IntentHelper.showSetPasswordActivity(
                    applicationContext, phone, 3
                )
            }
        }
    }

    /**
     * Lets a successful login elsewhere, such as the one BindPhoneActivity posts, close this
     * screen as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseLoginActivity(params: EventBusNotice.CloseLoginActivity) {
        finish()
    }
}
