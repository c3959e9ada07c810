/*
 * Exercises the app's start under Robolectric, with answers served by AppTest's backend. One test
 * follows the launcher intent into MainV3Activity and switches tabs. Another signs a user in and
 * serves an upgrade state before opening the Mine tab. The third puts text with currency signs on
 * the clipboard before the start and checks that the Find tab still shows and the clip is left as
 * it was.
 */
package com.ixtanex.kangarooread

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.tab_find.fragment.FindV3Fragment
import com.ixtanex.kangarooread.tab_mine.fragment.MineV3Fragment
import com.ixtanex.kangarooread.login.activity.LoginV2Activity
import com.ixtanex.kangarooread.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The program's start: the manifest's launcher opens on the Find tab and its tabs switch. */
class StartTest : AppTest() {

    @Test
    fun launcherOpensTheFindTabAndTheTabsSwitch() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher is read through the package manager, so the assertion below fails if the
        // manifest's launcher names any class other than MainV3Activity.
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainV3Activity::class.java.name, launch.component!!.className)

        val main = Robolectric.buildActivity(MainV3Activity::class.java, launch).setup().get()
        settle()
        // Filtering on isVisible checks which tab is shown, not which fragments exist in the
        // manager.
        fun shown(): List<Fragment> = main.supportFragmentManager.fragments.filter { it.isVisible }
        assertTrue(shown().any { it is FindV3Fragment })
        // An empty request log here means the Find tab loaded nothing from the backend.
        assertTrue("the Find tab asks the backend for its content", backend.requests.isNotEmpty())

        // With no user set, the member tab starts LoginV2Activity instead of switching, which is
        // why the Find tab is still the one shown afterwards.
        main.findViewById<android.view.View>(R.id.radioMember).performClick()
        settle()
        assertEquals("the member tab asks a signed-out user to log in", LoginV2Activity::class.java.name,
            org.robolectric.Shadows.shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(shown().any { it is FindV3Fragment })
        main.findViewById<android.view.View>(R.id.radioMine).performClick()
        settle()
        assertTrue(shown().any { it is MineV3Fragment })
    }

    @Test
    fun theMineTabHidesTheUpgradeEntryWhenTheServedUpgradeStateSaysSo() {
        // The user is set before the activity is built, so the Mine tab opens signed in; the
        // served user info repeats the same id and token.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        backend.setData(Urls.GET_USER_INFO, """{"id":7,"token":"tk-7","accountVo":{"nickname":"袋鼠妈妈"}}""")
        backend.setData(Urls.GET_USER_UPDATE_INFO, """{"status":3,"toRole":"2"}""")
        val main = Robolectric.buildActivity(MainV3Activity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.radioMine).performClick()
        // The check is repeated, with a limit of 10000 passed in, until the upgrade entry is GONE.
        waitUntil(10000) { main.findViewById<android.view.View>(R.id.iv_upgrade)?.visibility == android.view.View.GONE }
    }

    @Test
    fun copiedTextWithCurrencySignsIsNoShareCommandAndTheStartGoesOn() {
        val app = RuntimeEnvironment.getApplication()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds a price text with ₴ signs. The last assertion checks that the start
        // neither cleared nor replaced it.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "原价₴9，现价₴8"))
        val main = Robolectric.buildActivity(MainV3Activity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        settle()
        assertTrue(main.supportFragmentManager.fragments.any { it.isVisible && it is FindV3Fragment })
        assertEquals("原价₴9，现价₴8", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
