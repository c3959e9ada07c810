package com.ixtanex.kangarooread.setting

import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.setting.activity.SettingActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
}
