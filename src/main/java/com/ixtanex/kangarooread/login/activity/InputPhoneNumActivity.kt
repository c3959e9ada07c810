/*
 * Collects a phone number and hands it to InputPhoneNumPresenter for one of two flows, chosen by
 * whether the launching intent carries a serialized WXAuthBean under "bean": phone login or
 * register when it is absent, and WeChat phone binding when it is present. Each edit of the field
 * goes through afterTextChanged to the presenter. The presenter can call back through getPhoneNum
 * and the show/set methods to update the clear icon, hint, tips and button background. A
 * CloseLoginActivity event on the EventBus finishes the screen.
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
import com.ixtanex.kangarooread.login.presenter.InputPhoneNumPresenter
import com.ixtanex.kangarooread.login.view.IInputPhoneNumView
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice

import kotlinx.android.synthetic.main.activity_input_phone.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InputPhoneNumActivity : CommonMVPActivity<IInputPhoneNumView, InputPhoneNumPresenter>(),
    IInputPhoneNumView, TextWatcher {
    override fun setPresenter(): InputPhoneNumPresenter {
        return InputPhoneNumPresenter()
    }

    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_input_phone
    }

    override fun getPhoneNum(): String {
        return et_phone_num.text.toString()
    }

    override fun clearPhoneNum() {
        // Setting a new empty Editable fires this activity's own afterTextChanged, so the
        // presenter re-evaluates exactly as it would after a typed deletion.
        et_phone_num.text = Editable.Factory.getInstance().newEditable("")
    }

    override fun showClearPhoneNum(show: Boolean) {
        // INVISIBLE, not GONE, keeps the icon's space so the input row does not shift when it
        // toggles.
        iv_delete_phone_num.visibility = if (show) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    override fun showHint(show: Boolean) {
        tv_hint.visibility = if (show) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    override fun setBtnBackgroundRes(res: Int) {
        btn_next.setBackgroundRes(res)
    }

    /**
     * Read from the intent on first access; it is 1 when the "user_type" extra is missing.
     */
    private val userType: Int by lazy { intent.getIntExtra("user_type", 1) }
    /**
     * The result is null when the intent has no "bean" extra, and that null or non-null value is
     * what selects the flow in the two checks below.
     */
    private val wxAuthBean: WXAuthBean? by lazy { intent.getSerializableExtra("bean") as WXAuthBean? }

    override fun getWechatAuthBean(): WXAuthBean? {
        return wxAuthBean
    }

    /**
     * Exactly one of this and isPhoneLoginOrRegister is true, because they test the same value in
     * opposite ways.
     */
    override fun isWechatBindPhone(): Boolean {
        return wxAuthBean != null
    }

    override fun isPhoneLoginOrRegister(): Boolean {
        return wxAuthBean == null
    }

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

    override fun showWechatBindPhoneTips(show: Boolean) {
        // GONE, unlike the other indicators, so the tip takes no room when it is hidden.
        tv_bind_phone_tips.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.iv_actionbar_back).setImageResource(R.mipmap.ic_close_small)
        et_phone_num.addTextChangedListener(this)
        iv_delete_phone_num.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        // Runs after the watcher and click listeners are attached, so any presenter reaction
        // already finds the screen wired.
        mPresenter.setActivityType()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        mPresenter.afterTextChanged(s)
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.let {
            when (it.id) {
                R.id.btn_next -> {
                    // The two checks are complements, so exactly one presenter call runs per tap.
                    if (isPhoneLoginOrRegister()) {
                        mPresenter.phoneLoginOrRegister()
                    } else if (isWechatBindPhone()) {
                        mPresenter.wechatBindPhone()
                    }
                }

                R.id.iv_delete_phone_num -> {
                    clearPhoneNum()
                }
                else -> {
                }
            }
        }
    }
}
