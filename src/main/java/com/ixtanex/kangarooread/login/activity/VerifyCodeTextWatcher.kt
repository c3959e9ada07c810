/*
 * Enables the submit button in VerifyCodeActivity according to which fields that login mode needs,
 * and is attached to both the code view and the password field.
 */
package com.ixtanex.kangarooread.login.activity

import android.text.Editable
import android.text.TextWatcher
import kotlinx.android.synthetic.main.activity_verify_code.*

class VerifyCodeTextWatcher(private val activity : VerifyCodeActivity) : TextWatcher{
    // Phone login with userType 3, and every WeChat login, need only a non-empty code; any other
    // phone login needs both a code and a password. For example, phone login with userType 4, code
    // "123456" and an empty password leaves the button disabled.
    override fun afterTextChanged(s: Editable?) {
        activity.btn.setEnable(
            if (activity.loginType == VerifyCodeActivity.LOGIN_TYPE.PHONE_LOGIN){
                if (activity.userType == 1){
                    activity.tv_password.text.isNotEmpty() && activity.verify_code.text.isNotEmpty()
                }else if (activity.userType == 2){
                    activity.verify_code.text.isNotEmpty() && activity.tv_password.text.isNotEmpty()
                }
                else if (activity.userType == 3){
                    activity.verify_code.text.isNotEmpty()
                }
                else{
                    activity.verify_code.text.isNotEmpty() && activity.tv_password.text.isNotEmpty()
                }
            }
            else{
                if (activity.userType == 1){
                    activity.verify_code.text.isNotEmpty()
                }else{
                    activity.verify_code.text.isNotEmpty()
                }
            }
        )
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
