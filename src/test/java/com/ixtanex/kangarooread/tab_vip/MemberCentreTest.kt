/*
 * Builds the launcher and clicks the member radio button, once signed in and once signed out.
 * Signed in, the served user info and one member-page entry of type 5 must render the entry's
 * title, its author and the user's nickname. Signed out, the click must start a login screen, and
 * no member page may be requested.
 */
package com.ixtanex.kangarooread.tab_vip

import com.ixtanex.kangarooread.MainV3Activity
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The member centre (tab 1 of the launcher): what the member page serves, for signed-in users. */
// a tall screen: the placeholder layouts stack many views above the lists
@Config(qualifiers = "h2000dp")
class MemberCentreTest : AppTest() {

    @Test
    fun memberTabShowsTheServedMemberPage() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7"; accountVo.nickname = "小袋鼠妈妈" })
        // The nickname is both set on the local user and served here, so the nickname check below
        // holds whichever source the page shows.
        backend.setData(Urls.GET_USER_INFO, """{"id":7,"accountVo":{"nickname":"小袋鼠妈妈","followPublic":1}}""")
        backend.setData(Urls.MEMBER_PAGE_DETAIL, """[{"type":5,"talkShowVo":{"campId":3,"title":"亲子共读直播课",
            "author":"袋鼠老师","time":1700000000000,"showAppointmentBtn":false,"coverImage":"","avatar":""}}]""")
        val activity = Robolectric.buildActivity(MainV3Activity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.radioMember).performClick()
        waitUntil(10000) { visibleTexts(activity).contains("亲子共读直播课") }
        val texts = visibleTexts(activity)
        assertTrue(texts.toString(), texts.contains("袋鼠老师"))
        assertTrue(texts.toString(), texts.contains("小袋鼠妈妈"))
    }

    @Test
    fun memberTabAsksASignedOutUserToSignIn() {
        val activity = Robolectric.buildActivity(MainV3Activity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.radioMember).performClick()
        // Read straight after the click, since the click itself starts the sign-in screen. The
        // class is matched only by its name containing "Login".
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(started.component!!.className, started.component!!.className.contains("Login"))
        // settle gives any member-page load time to start, so the empty check means none was sent.
        settle(200)
        assertTrue(backend.getRequests(Urls.MEMBER_PAGE_DETAIL).isEmpty())
    }
}
