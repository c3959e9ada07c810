/*
 * Drives one of three phone-number screens, picked by the TYPE extra: checking a typed number for
 * plain login, entering a password for a number that is already registered, or checking a number
 * to link with a WeChat authorization. init lays out the view for the chosen type and wires the
 * single button to checkUser, phoneLogin or checkUserWechat. Each of these shows a progress
 * dialog, calls RequestHelper.doBaseRequest and dismisses the dialog in both callbacks. Server
 * results either open another screen through IntentHelper or, on password login, store the user
 * and broadcast EventBus notices. The activity finishes itself when a CloseLoginActivity notice
 * arrives, including the one phoneLogin posts.
 */
package com.ixtanex.kangarooread.login.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.BarUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.login.entity.WXAuthBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager

import kotlinx.android.synthetic.main.activity_bind_phone.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindPhoneActivity : SimpleActivity() {

    /**
     * Read from the "TYPE" extra in init; the value decides the labels, the input mode and which
     * request the button sends.
     */
    enum class TYPE {
        PHONE_LOGIN,
        BIND_WX,
        PHONE_LOGIN_INPUT_PASSWORD
    }

    /**
     * Phone number passed by the caller, read once on first use; a missing extra becomes an empty
     * string, so the masked tip and the login request then carry an empty number.
     */
    private val phone by lazy { return@lazy intent.getStringExtra("phone") ?: "" }
    /**
     * Read only by checkUserWechat, so the "bean" extra must be a WXAuthBean when the screen opens
     * as BIND_WX; casting a missing extra to this non-null type throws.
     */
    private val wxAuthBean by lazy { return@lazy intent.getSerializableExtra("bean") as WXAuthBean }

    override fun getLayoutId(): Int = R.layout.activity_bind_phone

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Offsets the back bar by the status bar height so that it sits below the status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.ll_actionbar_back))
        init()
    }

    private fun init() {
        // A missing or unknown TYPE matches no branch, which leaves btn without a click listener.
        when (intent.getSerializableExtra("TYPE")) {
            TYPE.PHONE_LOGIN -> {
                tv_title.text = "您选择"
                tv_subtitle.text = "手机号登录"
                btn.setOnClickListener {
                    checkUser()
                }
            }
            TYPE.PHONE_LOGIN_INPUT_PASSWORD -> {
                ll_bottom.visibility = View.VISIBLE
                tv_title.text = "手机号已注册"
                tv_subtitle.text = "输入密码直接登录"
                tv_tips.visibility = View.VISIBLE
                // Masks the middle four digits of an 11-digit number, so 13812345678 becomes
                // 138****5678; a string the pattern doesn't match is shown unchanged.
                tv_tips.text = "请输入${phone.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")}的登录密码"
                // Turns the shared input view from number entry into a hidden password field.
                input.run {
                    setIconRes(R.mipmap.password)
                    setHintText("请输入密码")
                    setInputType("textPassword")
                    showText(false)
                }
                btn.setOnClickListener {
                    phoneLogin()
                }
                // Both links open the verify-code screen for the same phone and differ only in the
                // mode number passed: 4 here and 3 below.
                tv_reset_password.setOnClickListener {
                    IntentHelper.showVerifyCodeActivity(applicationContext,
                            null,
                            4,
                            phone
                    )
                }
                tv_verify_code_login.setOnClickListener {
                    IntentHelper.showVerifyCodeActivity(applicationContext,
                            null,
                            3,
                            phone
                    )
                }
            }
            TYPE.BIND_WX -> {
                btn.run {
                    setOnClickListener {
                        checkUserWechat()
                    }
                }
            }
        }
        ll_actionbar_back.setOnClickListener {
            finish()
        }
        // Runs for every type: the button is enabled only while the input holds at least one
        // character, and nothing here sets its state before the first edit.
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                btn.setEnable(p0.toString().isNotEmpty())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
    }

    /**
     * Rejects anything that is not exactly 11 characters before any request is made, then sends
     * the number in the array argument rather than in a map.
     */
    private fun checkUser() {
        if (input.text.length != 11) {
            AppUtil.showShort("请输入正确手机号")
            return
        }
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 0, null, arrayOf(input.text), Urls.CHECK_USER, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // A null result only dismisses the dialog. Results 1 and 2 open the verify-code
                // screen with that value as its mode, 3 calls showBindPhoneActivity with the typed
                // number, and any other value does nothing.
                pData?.let {
                    when (it) {
                        1 -> IntentHelper.showVerifyCodeActivity(applicationContext,
                                null,
                                1,
                                input.text
                        )
                        2 -> IntentHelper.showVerifyCodeActivity(applicationContext,
                                null,
                                2,
                                input.text
                        )
                        3 -> IntentHelper.showBindPhoneActivity(applicationContext, input.text)
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Sends the stored phone with the typed password passed through AppUtil.md5Decode; the
     * password length isn't checked, and only the button state keeps it non-empty.
     */
    private fun phoneLogin() {
        val map = ArrayMap<String, Any>()
        map.put("password", AppUtil.md5Decode(input.text))
        map.put("phone", phone)
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.LOGIN_BY_PHONE, object : RequestHelper.OnDataBack<UserBean> {
            override fun onData(pData: UserBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // The user is stored in BaseApplication first because the JSON handed to
                // WebViewCallBackManager below is serialised from there, not from it.
                pData?.let {
                    BaseApplication.getInstance().user = it
                    BaseApplication.getInstance().updateOptions()
                    updateUserInfo()
                    // The push tag depends on the saved HOST setting: 1 gives "an_test", and any
                    // other value, including the default 0, gives "an_pro"; the alias is the user
                    // id.
                    JPushInterface.setTags(applicationContext, 1, setOf(if (SpUtils.getInt(BaseApplication.getInstance(), "HOST", 0) == 1) "an_test" else "an_pro"))
                    JPushInterface.setAlias(applicationContext, 1, it.id.toString())
                    EventBus.getDefault().post(EventBusNotice.ShowNewUserActive(""))
                    WebViewCallBackManager.getInstance().saveCallbackParams("appLogin", JSON.toJSONString(BaseApplication.getInstance().user))
                    // This activity also subscribes to CloseLoginActivity, so this post finishes
                    // it as well.
                    EventBus.getDefault().post(EventBusNotice.CloseLoginActivity(""))
                    EventBus.getDefault().post(EventBusNotice.LoginSuccess(""))
                    AppUtil.showShort("登录成功")
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })
    }

    /**
     * Sends push=true after login without showing a dialog; both callbacks are empty, so the user
     * never sees a failure.
     */
    private fun updateUserInfo() {
        val map = ArrayMap<String, Any>()
        map.put("push", true)
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.UPDATE_MY_INFO, object : RequestHelper.OnDataBack<Boolean> {
            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {}

            override fun onFail(resultStatus: ResultStatusBean?) {}

        })
    }


    /**
     * Uses the same 11-character check as checkUser, then sends the WeChat union and open ids
     * together with the number.
     */
    private fun checkUserWechat() {
        if (input.text.length != 11) {
            AppUtil.showShort("请输入正确手机号")
            return
        }
        val map = ArrayMap<String, Any?>()
        map.put("unionId", wxAuthBean.unionid)
        map.put("appOpenId", wxAuthBean.openid)
        map.put("phone", input.text)
        showProgressDialog()
        RequestHelper.doBaseRequest(this, 1, map, null, Urls.CHECK_USER_WECHAT, object : RequestHelper.OnDataBack<Int> {
            override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                // Only results 1 and 2 act, passing the WeChat bean and the number to the
                // verify-code screen; a null or any other result only closes the dialog.
                pData?.let {
                    when (it) {
                        1 -> IntentHelper.showVerifyCodeActivity(applicationContext,
                                wxAuthBean,
                                1,
                                input.text
                        )
                        2 ->
                            IntentHelper.showVerifyCodeActivity(applicationContext,
                                    wxAuthBean,
                                    2,
                                    input.text
                            )
                    }
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }

        })

    }

    /**
     * Runs on the main thread, so finish is called there whichever thread posted the notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseLoginActivity(params: EventBusNotice.CloseLoginActivity) {
        finish()
    }

}
