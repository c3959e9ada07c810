package com.ixtanex.kangarooread.setting

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.setting.activity.SettingActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings, opened as the Mine tab opens them: log-out clears the signed-in user. */
class SettingsTest : AppTest() {

    @Test
    fun logOutClearsTheUser() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 9; token = "tk-9"; accountVo.nickname = "小袋鼠" })
        assertTrue(BaseApplication.getInstance().isLogin)
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showSettingActivity(app)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        settings.findViewById<View>(R.id.tv_logout_btn).performClick()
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
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(visibleTexts(settings).contains("13800001111"))
        settings.findViewById<View>(R.id.rl_jiguang).performClick()
        assertEquals("定向推送已关闭", ShadowToast.getTextOfLatestToast())
        assertEquals("去打开", settings.findViewById<TextView>(R.id.tv_jiguang_satus).text.toString())
        settings.findViewById<View>(R.id.rl_jiguang).performClick()
        assertEquals("已打开", settings.findViewById<TextView>(R.id.tv_jiguang_satus).text.toString())

        backend.setData(Urls.CANCEL_USER_INFO, "true")
        settings.findViewById<View>(R.id.tv_remove_account_btn).performClick()
        settle(200)
        assertTrue(backend.getRequests(Urls.CANCEL_USER_INFO).isEmpty())
        val dialog = settings.supportFragmentManager.findFragmentByTag("CommonDialogFragment") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.ok).performClick()
        waitUntil { settings.isFinishing }
        assertEquals(1, backend.getRequests(Urls.CANCEL_USER_INFO).size)
        assertFalse(BaseApplication.getInstance().isLogin)
    }
}
