/*
 * Each test signs a user in, starts the settings screen through IntentHelper and drives its rows.
 * Log-out and account cancellation must both leave no signed-in user and finish the screen.
 * Cancellation must send its request only after the confirm dialog is accepted. The push row
 * toggles its status text and shows a toast. Clearing the cache deletes a file written to the
 * external cache dir and changes the shown size. The agreement, password and WeChat rows open
 * their screens with the expected extras.
 */
package com.ixtanex.kangarooread.setting

import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.WebViewActivity
import com.ixtanex.kangarooread.login.activity.SetPasswordActivity
import com.ixtanex.kangarooread.setting.activity.SettingActivity
import com.ixtanex.kangarooread.setting.activity.WechatSettingActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Settings, opened as the Mine tab opens them: log-out clears the signed-in user. */
class SettingsTest : AppTest() {

    @Test
    fun logOutClearsTheUser() {
        // The user is set directly, so the test starts signed in without any login request.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 9; token = "tk-9"; accountVo.nickname = "小袋鼠" })
        assertTrue(BaseApplication.getInstance().isLogin)
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showSettingActivity(app)
        val settings = open(SettingActivity::class.java)
        settings.findViewById<View>(R.id.tv_logout_btn).performClick()
        // settle lets log-out complete before the user, the finishing flag and the token are
        // checked.
        settle(200)
        assertFalse(BaseApplication.getInstance().isLogin)
        assertTrue(settings.isFinishing)
        assertTrue(BaseApplication.getInstance().token.isEmpty())
    }

    @Test
    fun pushTogglesAndCancellingTheAccountAsksFirstThenSignsOut() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 9; token = "tk-9"; accountVo.contactPhone = "13800001111" })
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showSettingActivity(app)
        val settings = open(SettingActivity::class.java)
        assertTrue(visibleTexts(settings).contains("13800001111"))
        // The push row starts switched on. The first tap turns it off, with a toast and the "去打开"
        // text, and the second tap shows "已打开" again.
        settings.findViewById<View>(R.id.rl_jiguang).performClick()
        assertEquals("定向推送已关闭", ShadowToast.getTextOfLatestToast())
        assertEquals("去打开", settings.findViewById<TextView>(R.id.tv_jiguang_satus).text.toString())
        settings.findViewById<View>(R.id.rl_jiguang).performClick()
        assertEquals("已打开", settings.findViewById<TextView>(R.id.tv_jiguang_satus).text.toString())

        // Served before the tap so that the request, once confirmed, gets a reply.
        backend.setData(Urls.CANCEL_USER_INFO, "true")
        settings.findViewById<View>(R.id.tv_remove_account_btn).performClick()
        settle(200)
        // The tap alone only opens a dialog. Nothing may be sent until dialogOk accepts it through
        // the fragment manager.
        assertTrue(backend.getRequests(Urls.CANCEL_USER_INFO).isEmpty())
        dialogOk(settings.supportFragmentManager)
        waitUntil { settings.isFinishing }
        // Exactly one cancel request must exist, the one sent by the confirmation.
        assertEquals(1, backend.getRequests(Urls.CANCEL_USER_INFO).size)
        assertFalse(BaseApplication.getInstance().isLogin)
    }

    @Test
    fun clearingTheCacheEmptiesItAndTheRowsOpenTheAgreementAndThePasswordScreen() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 9; token = "tk-9"; accountVo.contactPhone = "13800001111" })
        val app = RuntimeEnvironment.getApplication()
        // A 4096-byte file in the external cache gives the screen a size to show, so the shown
        // text must change once the clear deletes it.
        val cached = File(app.externalCacheDir, "page.jpg").apply { writeBytes(ByteArray(4096)) }
        IntentHelper.showSettingActivity(app)
        val settings = open(SettingActivity::class.java)
        val before = settings.findViewById<TextView>(R.id.tv_cache_size).text.toString()
        settings.findViewById<View>(R.id.rl_clear_cache).performClick()
        assertFalse(cached.exists())
        assertTrue(before != settings.findViewById<TextView>(R.id.tv_cache_size).text.toString())

        settings.findViewById<View>(R.id.rl_protocol).performClick()
        // Each row click only records an intent on the shadow application, and nextStartedActivity
        // hands them back in the order they were started.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("web_url")!!.endsWith("appPrivacyPolicy/index.html"))
        settings.findViewById<View>(R.id.tv_forget_password).performClick()
        val password = shadowOf(app).nextStartedActivity
        assertEquals(SetPasswordActivity::class.java.name, password.component!!.className)
        // The password screen must receive the signed-in user's contact phone as its "phone"
        // extra.
        assertEquals("13800001111", password.getStringExtra("phone"))
    }

    @Test
    fun aBoundWeChatIsUnboundFromItsSettingsScreen() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 9; token = "tk-9"; accountVo.unionId = "union-9"; accountVo.wechatNickname = "袋鼠妈妈" })
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showSettingActivity(app)
        val settings = open(SettingActivity::class.java)
        // Tapping the WeChat name starts the WeChat screen, and open builds it from that started
        // intent.
        settings.findViewById<View>(R.id.tv_wechat_name).performClick()
        val wechat = open(WechatSettingActivity::class.java)
        assertTrue(visibleTexts(wechat).contains("袋鼠妈妈"))
        backend.setData(Urls.UNBIND_WECHAT_INFO, """{"id":9}""")
        // GET_USER_INFO is served with an empty unionId and nickname. That is the state the stored
        // user must hold once unbinding has finished.
        backend.setData(Urls.GET_USER_INFO, """{"id":9,"token":"tk-9","accountVo":{"unionId":"","wechatNickname":""}}""")
        wechat.findViewById<View>(R.id.tv_unbind_wechat).performClick()
        waitUntil { wechat.isFinishing }
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, backend.getRequests(Urls.UNBIND_WECHAT_INFO).size)
        assertTrue(BaseApplication.getInstance().getUser_2()!!.accountVo.unionId.isEmpty())
    }
}
