/*
 * Walks through phone sign-in. The phone screen asks CHECK_USER about the number and starts the
 * password screen. That screen posts the MD5 of the password, and a fresh main screen's Mine tab
 * then shows the nickname from user info. The other tests show that an empty number is refused
 * before any login request. They also show that a failure envelope's message is toasted while the
 * user stays logged out and the screen stays open.
 */
package com.ixtanex.kangarooread.login

import android.view.View
import android.widget.EditText
import com.ixtanex.kangarooread.MainV3Activity
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.login.activity.InputPasswordActivity
import com.ixtanex.kangarooread.login.activity.InputPhoneNumActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sign-in by phone: the phone screen asks the backend whether the number is registered, the
 * password screen logs in, and the Mine tab then shows the user. */
class PhoneLoginTest : AppTest() {

    private val phone = "13800001111"

    @Test
    fun phoneAndPasswordLogTheUserInAndTheMineTabShowsThem() {
        // CHECK_USER is a template filled with the phone, and the answer "3" leads to the password
        // screen.
        backend.setData(String.format(Urls.CHECK_USER, phone), "3")
        // The same user JSON answers both login and user info, so the nickname reaches the Mine
        // tab.
        val user = """{"id":42,"token":"tk-42","accountVo":{"nickname":"袋鼠妈妈","contactPhone":"$phone"}}"""
        backend.setData(Urls.LOGIN_BY_PHONE, user)
        backend.setData(Urls.GET_USER_INFO, user)
        val app = RuntimeEnvironment.getApplication()

        IntentHelper.showInputPhoneNumActivity(app)
        val phoneScreen = open(InputPhoneNumActivity::class.java)
        phoneScreen.findViewById<EditText>(R.id.et_phone_num).setText(phone)
        phoneScreen.findViewById<View>(R.id.btn_next).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }

        // nextStartedActivity removes the intent from the queue; passing it to buildActivity keeps
        // its extras for the password screen.
        val toPassword = shadowOf(app).nextStartedActivity
        assertEquals(InputPasswordActivity::class.java.name, toPassword.component!!.className)
        val passwordScreen = Robolectric.buildActivity(InputPasswordActivity::class.java, toPassword).setup().get()
        passwordScreen.findViewById<EditText>(R.id.et_password).setText("secret1")
        passwordScreen.findViewById<View>(R.id.btn_login).performClick()
        waitUntil { BaseApplication.getInstance().isLogin }

        val login = backend.getRequests(Urls.LOGIN_BY_PHONE).single().jsonBody()
        assertEquals(phone, login.getString("phone"))
        // The password travels as the MD5 of the typed text, never as plain text.
        assertEquals(AppUtil.md5Decode("secret1"), login.getString("password"))
        assertEquals(42, BaseApplication.getInstance().user.id)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        waitUntil { passwordScreen.isFinishing }

        val main = Robolectric.buildActivity(MainV3Activity::class.java).setup().get()
        main.findViewById<View>(R.id.radioMine).performClick()
        // The Mine tab loads user info over the network, so the wait is longer.
        waitUntil(10000) { visibleTexts(main).contains("袋鼠妈妈") }
    }

    @Test
    fun anEmptyPhoneIsRefusedWithTheCodesMessage() {
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showInputPhoneNumActivity(app)
        val phoneScreen = open(InputPhoneNumActivity::class.java)
        // Tapping next with no number typed is refused locally.
        phoneScreen.findViewById<View>(R.id.btn_next).performClick()
        settle(300)
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast())
        // paths() lists every requested path, and none of them is under v1/user/app_login/.
        assertTrue(paths().none { it.startsWith("v1/user/app_login/") })
        assertFalse(BaseApplication.getInstance().isLogin)
    }

    @Test
    fun aWrongPasswordShowsTheBackendsMessageAndKeepsTheUserOut() {
        // Code 30002 comes back with its message, which the screen shows as a toast.
        backend.setResponse(Urls.LOGIN_BY_PHONE, com.ixtanex.kangarooread.backend.BackendStandIn.failure(30002, "密码错误"))
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showInputPasswordActivity(app, phone)
        val passwordScreen = open(InputPasswordActivity::class.java)
        passwordScreen.findViewById<EditText>(R.id.et_password).setText("wrong")
        passwordScreen.findViewById<View>(R.id.btn_login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(BaseApplication.getInstance().isLogin)
        // The screen stays open so the password can be entered again.
        assertFalse(passwordScreen.isFinishing)
    }
}
