/*
 * SetPasswordActivity serves several SMS code flows chosen by the type passed through
 * IntentHelper, and codeScreen opens it. On opening, the screen asks the backend for a code
 * without any tap, and the SMS type it sends differs from the screen type. Submitting posts the
 * code, plus an encoded password for a reset, to the endpoint of that flow. WeChat sign-in checks
 * the agreement box and the installed app before anything is sent. Binding goes from the phone
 * screen, which checks the union id with the phone, to the code screen, which logs in with the
 * WeChat identity.
 */
package com.ixtanex.kangarooread.login

import android.content.pm.PackageInfo
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.blankj.utilcode.util.EncodeUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.login.activity.InputPhoneNumActivity
import com.ixtanex.kangarooread.login.activity.LoginV2Activity
import com.ixtanex.kangarooread.login.activity.SetPasswordActivity
import com.ixtanex.kangarooread.login.entity.WXAuthBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** SMS codes: password reset and code login; WeChat: sign-in through its stand-in and binding a phone. */
class CodeAndWechatTest : AppTest() {

    private val phone = "13800001111"
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * bean carries the WeChat identity when the screen is part of binding; the plain code flows
     * pass null.
     */
    private fun codeScreen(type: Int, bean: WXAuthBean? = null): SetPasswordActivity {
        IntentHelper.showSetPasswordActivity(app, phone, type, bean)
        return open(SetPasswordActivity::class.java)
    }

    @Test
    fun aForgottenPasswordIsResetWithTheSmsCode() {
        backend.setData(Urls.RESET_PASSWORD, "true")
        val screen = codeScreen(4)
        waitUntil { backend.getRequests(Urls.SMS_CODE_SEND).isNotEmpty() }
        val sms = backend.getRequests(Urls.SMS_CODE_SEND).single().jsonBody()
        assertEquals(phone, sms.getString("mobile"))
        // Screen type 4 sends SMS type 5, while screen type 3 sends type 2 further down.
        assertEquals(5, sms.getIntValue("type"))
        assertTrue(visibleTexts(screen).contains("提交"))
        screen.findViewById<EditText>(R.id.et_verify_code).setText("1234")
        screen.findViewById<EditText>(R.id.et_set_password).setText("secret2")
        screen.findViewById<View>(R.id.btn_login).performClick()
        waitUntil { screen.isFinishing }
        val sent = backend.getRequests(Urls.RESET_PASSWORD).single().jsonBody()
        assertEquals("1234", sent.getString("authCode"))
        // The password is Base64 of the prefix haoqibaobao_, the typed password and an underscore;
        // whatever follows is not checked.
        assertTrue(String(EncodeUtils.base64Decode(sent.getString("password"))).startsWith("haoqibaobao_secret2_"))
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anSmsCodeLogsTheUserIn() {
        backend.setData(Urls.LOGIN_BY_PHONE, """{"id":43,"token":"tk-43"}""")
        val screen = codeScreen(3)
        // The code login hides the password row, so the code alone is submitted.
        assertFalse(screen.findViewById<View>(R.id.rl_set_password).isShown)
        screen.findViewById<EditText>(R.id.et_verify_code).setText("5678")
        screen.findViewById<View>(R.id.btn_login).performClick()
        waitUntil { BaseApplication.getInstance().isLogin }
        val sent = backend.getRequests(Urls.LOGIN_BY_PHONE).single().jsonBody()
        assertEquals("5678", sent.getString("authCode"))
        // No password key is sent in a code login.
        assertFalse(sent.containsKey("password"))
        assertEquals(2, backend.getRequests(Urls.SMS_CODE_SEND).single().jsonBody().getIntValue("type"))
        waitUntil { screen.isFinishing }
    }

    @Test
    fun weChatSignInNeedsTheAgreementAndTheWeChatApp() {
        IntentHelper.showLoginActivity(app)
        val login = open(LoginV2Activity::class.java)
        // The first tap is stopped by the unchecked agreement, and the second by the missing
        // package. The third tap, after com.tencent.mm is installed, passes both checks.
        login.findViewById<View>(R.id.btn_wechat_login).performClick()
        assertEquals("请先阅读并同意隐私政策后再进行登录", ShadowToast.getTextOfLatestToast())
        login.findViewById<CheckBox>(R.id.cb).isChecked = true
        login.findViewById<View>(R.id.btn_wechat_login).performClick()
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        login.findViewById<View>(R.id.btn_wechat_login).performClick()
        // No WeChat reply arrives, so after settling no user check has been sent and nobody is
        // logged in.
        settle(300)
        assertTrue(backend.getRequests(Urls.CHECK_USER_WECHAT).isEmpty())
        assertFalse(BaseApplication.getInstance().isLogin)
    }

    @Test
    fun aWeChatAccountIsBoundToAPhoneWithTheSmsCode() {
        val bean = WXAuthBean().apply { unionid = "u-1"; openid = "o-1"; name = "微信妈妈" }
        // This answer leads the phone screen to start the code screen.
        backend.setData(Urls.CHECK_USER_WECHAT, "1")
        backend.setData(Urls.LOGIN_BY_WECHAT, """{"id":44,"token":"tk-44"}""")
        // Type 1 with a bean opens the phone screen in binding mode, which shows the bind tip.
        IntentHelper.showInputPhoneNumActivity(app, 1, bean)
        val phoneScreen = open(InputPhoneNumActivity::class.java)
        assertTrue(phoneScreen.findViewById<View>(R.id.tv_bind_phone_tips).isShown)
        phoneScreen.findViewById<EditText>(R.id.et_phone_num).setText(phone)
        phoneScreen.findViewById<View>(R.id.btn_next).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // The check pairs the bean's union id with the typed phone.
        val check = backend.getRequests(Urls.CHECK_USER_WECHAT).single().jsonBody()
        assertEquals("u-1", check.getString("unionId"))
        assertEquals(phone, check.getString("phone"))

        val codeScreen = open(SetPasswordActivity::class.java)
        codeScreen.findViewById<EditText>(R.id.et_verify_code).setText("2468")
        codeScreen.findViewById<View>(R.id.btn_login).performClick()
        waitUntil { BaseApplication.getInstance().isLogin }
        // Binding sends the code, the bean's openid as appOpenId and its name as wechatNickname.
        val bind = backend.getRequests(Urls.LOGIN_BY_WECHAT).single().jsonBody()
        assertEquals("2468", bind.getString("authCode"))
        assertEquals("o-1", bind.getString("appOpenId"))
        assertEquals("微信妈妈", bind.getString("wechatNickname"))
        // A successful bind closes both the phone screen and the code screen.
        waitUntil { phoneScreen.isFinishing && codeScreen.isFinishing }
    }
}
