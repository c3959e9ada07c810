/*
 * Handles SMS-code verification for phone login or registration, password reset, or phone binding
 * after WeChat authorization, chosen by the intent extras "user_type" and "bean". onCreate calls
 * init, which masks the phone number, shows or hides the password field, wires the buttons and
 * finally calls callBtnOnClick on the code view. The submit button routes to phoneRegister,
 * resetPassword or wechatRegister, while VerifyCodeTextWatcher enables it only when the needed
 * fields are filled. A successful login stores the user in BaseApplication, calls updateUserInfo,
 * sets JPush tags and alias, and posts EventBus notices, one of which closes this activity through
 * its own subscriber.
 */
package com.ixtanex.kangarooread.login.activity

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.EncodeUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.login.entity.WXAuthBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import kotlinx.android.synthetic.main.activity_verify_code.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VerifyCodeActivity : SimpleActivity() {

    enum class LOGIN_TYPE{
        PHONE_LOGIN, //默认
        WX_LOGIN //三方登录
    }

    private val textWatcher by lazy { VerifyCodeTextWatcher(this) }

    val userType: Int by lazy {
        // Falls back to 1 when the extra is missing.
        intent.getIntExtra("user_type", 1)
    }

    val loginType: LOGIN_TYPE by lazy {
        // Reading wxAuthBean here is fine despite its later declaration, because both are lazy and
        // resolve on first access.
        when(wxAuthBean){
            null -> LOGIN_TYPE.PHONE_LOGIN //默认手机登录
            else -> LOGIN_TYPE.WX_LOGIN //三方登录
        }
    }

    private val wxAuthBean : WXAuthBean? by lazy {
        // A missing extra yields null, meaning phone login; an extra of another type would throw
        // ClassCastException.
        intent.getSerializableExtra("bean") as WXAuthBean?
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_verify_code
    }

    private val phone : String by lazy {
        // An empty string when the extra is absent, so the masking regex then leaves it unchanged.
        intent.getStringExtra("phone")?:""
    }

    /**
     * Returns true; onCloseLoginActivity below is an EventBus subscriber and relies on this
     * activity being registered.
     */
    override fun registerEventbus(): Boolean {
        return true
    }

    override fun isImmerse(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseLoginActivity(params : EventBusNotice.CloseLoginActivity){
        // Also fires for the CloseLoginActivity notice this activity posts after its own
        // successful login.
        finish()
    }

    private fun init() {
        // 手机号中间四位以星号遮挡
        tv_phone_num.text = "已发送至" + phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
        verify_code.setInputType("number")
        //是否要展示注册用户规则
        if (userType == 1){
            //微信登录
            if (loginType == LOGIN_TYPE.WX_LOGIN){
                // For userType 1, only WeChat login hides the password; phone login keeps it and
                // shows the register tips.
                tv_password.visibility = View.GONE
            }
            //手机号登录
            else{
                tv_register_tips.visibility = View.VISIBLE
            }
        }
        else if (userType == 2){
            //微信登录
            if (loginType == LOGIN_TYPE.WX_LOGIN){
                tv_password.visibility = View.GONE
            }
        }
        else if(userType == 3){
            // userType 3 never asks for a password, matching phoneRegister, which sends none for
            // it.
            tv_password.visibility = View.GONE
        }
        else{
            // Any other userType, such as 4, uses the field for a new password that resetPassword
            // sends.
            tv_password.hintText = "请设置6-24位新登录密码"
        }
        verify_code.setOnEndBtnClickListener {
            // Maps userType to the SMS type sent: 1 gives 4, 2 and 3 give 2, anything else gives
            // 5, so user_type 4 sends type 5.
            smsCodeSend(
                when(userType){
                    1 -> 4
                    2 -> 2
                    3 -> 2
                    else -> 5
                }
            )
        }


        back.setOnClickListener {
            finish()
        }

        btn.setOnClickListener {
            //手机号登录或注册
            if (loginType == LOGIN_TYPE.PHONE_LOGIN){
                // userType 3 skips the password length check because its password field is hidden.
                if (userType == 3){
                    phoneRegister()
                }
                else{
                    // Accepted lengths are 6 through 24 inclusive; 5 characters are rejected and
                    // 24 pass.
                    if (tv_password.text.length < 6){
                        AppUtil.showShort("密码需大于6位")
                    }
                    else if(tv_password.text.length > 24){
                        AppUtil.showShort("密码需小于24位")
                    }
                    else{
                        when(userType){
                            // Only userType 4 resets the password; 1, 2 and any other value go to
                            // phoneRegister.
                            4 -> resetPassword()
                            else -> phoneRegister()
                        }
                    }
                }
            }
            //三方登录
            else{
                // WeChat login sends no password, so it skips the length checks whatever the
                // userType is.
                wechatRegister()
            }
        }
        // The same watcher is attached to both fields, so the button state is recomputed when
        // either one changes.
        verify_code.addTextChangedListener(textWatcher)
        tv_password.addTextChangedListener(textWatcher)
        // Runs after all listeners are attached, so any click it triggers on the code view's
        // button reaches the smsCodeSend listener set above.
        verify_code.callBtnOnClick()
    }

    private fun smsCodeSend(type : Int){
        val params = ArrayMap<String, Any>()
        params["mobile"] = phone
        params["type"] = type

        // Success is not reported to the user; only a failure message is shown, through
        // SmsCodeSendCallback.
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.SMS_CODE_SEND, SmsCodeSendCallback())
    }

    private fun phoneRegister(){
        val params = ArrayMap<String, Any>()
        when(userType){
            // The password goes out only for userType 1 and 2, as Base64 of the fixed prefix, the
            // typed text and the current millis joined by underscores, for example "abc123" at
            // time t encodes "haoqibaobao_abc123_t".
            1, 2 -> params["password"] = EncodeUtils.base64Encode2String("haoqibaobao_${tv_password.text}_${System.currentTimeMillis()}".toByteArray())
        }
        params["phone"] = phone
        params["authCode"] = verify_code.text
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.LOGIN_BY_PHONE,
            object : RequestHelper.OnDataBack<UserBean>{
                override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                    // The dialog closes on both paths; a success with null data closes it and does
                    // nothing else.
                    dismissProgressDialog()
                    if (pData != null){
                        BaseApplication.getInstance().user = pData
                        BaseApplication.getInstance().updateOptions()
                        updateUserInfo()
                        // The tag is "an_test" when the stored "HOST" value is 1, otherwise
                        // "an_pro", including when nothing is stored.
                        JPushInterface.setTags(applicationContext, 1, setOf(if (SpUtils.getInt(BaseApplication.getInstance(), "HOST", 0) == 1) "an_test" else "an_pro"))
                        JPushInterface.setAlias(applicationContext, 1, "${pData.id}")
                        EventBus.getDefault().post(EventBusNotice.ShowNewUserActive(""))
                        WebViewCallBackManager.getInstance().saveCallbackParams("appLogin", JSON.toJSONString(BaseApplication.getInstance().user))
                        // Also finishes this activity through onCloseLoginActivity.
                        EventBus.getDefault().post(EventBusNotice.CloseLoginActivity(""))
                        EventBus.getDefault().post(EventBusNotice.LoginSuccess(""))
                        AppUtil.showShort("登录成功")
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null){
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * 重置密码
     * */
    private fun resetPassword(){
        val params = ArrayMap<String, Any>()
        params["password"] = EncodeUtils.base64Encode2String("haoqibaobao_${tv_password.text}_${System.currentTimeMillis()}".toByteArray())
        params["phone"] = phone
        params["authCode"] = verify_code.text
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.RESET_PASSWORD,
            object : RequestHelper.OnDataBack<Boolean>{
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    dismissProgressDialog()
                    if (pData != null){
                        AppUtil.showShort("密码修改成功")
                        // Unlike login, a reset posts no EventBus notice and simply closes this
                        // screen.
                        finish()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    if (resultStatus != null){
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    private fun wechatRegister(){
        // Does nothing when wxAuthBean is null, which cannot happen here, since loginType is
        // WX_LOGIN only for a non-null bean.
        wxAuthBean?.apply {
            val params = ArrayMap<String, Any>()
            params["unionId"] = unionid
            params["appOpenId"] = openid
            params["accessToken"] = accessToken
            params["authCode"] = verify_code.text
            params["avatar"] = iconurl
            params["city"] = city
            params["country"] = country
            params["gender"] = getGender()
            // Qualified because the apply block's receiver is the WXAuthBean, and this makes it
            // read the activity's phone.
            params["phone"] = this@VerifyCodeActivity.phone
            params["province"] = province
            params["unionId"] = unionid
            params["wechatNickname"] = name
            showProgressDialog()
            RequestHelper.doBaseRequest(this@VerifyCodeActivity, 1, params, null, Urls.LOGIN_BY_WECHAT,
                object : RequestHelper.OnDataBack<UserBean> {
                    override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                        dismissProgressDialog()
                        if (pData != null) {
                            BaseApplication.getInstance().user = pData
                            BaseApplication.getInstance().updateOptions()
                            // This success path repeats phoneRegister's steps in the same order.
                            updateUserInfo()
                            JPushInterface.setTags(applicationContext, 1, setOf(if (SpUtils.getInt(BaseApplication.getInstance(), "HOST", 0) == 1) "an_test" else "an_pro"))
                            JPushInterface.setAlias(applicationContext, 1, "${pData.id}")
                            EventBus.getDefault().post(EventBusNotice.ShowNewUserActive(""))
                            WebViewCallBackManager.getInstance().saveCallbackParams("appLogin", JSON.toJSONString(BaseApplication.getInstance().user))
                            EventBus.getDefault().post(EventBusNotice.CloseLoginActivity(""))
                            EventBus.getDefault().post(EventBusNotice.LoginSuccess(""))
                            AppUtil.showShort("登录成功")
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
    }

    private fun updateUserInfo() {
        val params = ArrayMap<String, Any>()
        // Sends push=true right after login; UpdateUserInfoCallback ignores the result.
        params["push"] = true
        RequestHelper.doBaseRequest(this, 1, params, null, Urls.UPDATE_MY_INFO,
            UpdateUserInfoCallback()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init runs after super.onCreate because it reads the activity_verify_code views through
        // synthetic accessors.
        init()
    }
}
