/*
 * Drives the companion-reading screen against served JSON and checks what it shows and what it
 * asks the backend for. Each test first signs in a user and fills the backend responses. It then
 * starts the screen from the intent that IntentHelper.showReadBookActivity issues. The first test
 * follows the screen into the story-time settings and the family page. The second pauses and
 * resumes the activity to check that the family posts are fetched again from the present, not from
 * the cursor the first page returned.
 */
package com.ixtanex.kangarooread.read_book

import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.read_book.activity.AccompanyActivity
import com.ixtanex.kangarooread.read_book.activity.AddFamilyMemberActivity
import com.ixtanex.kangarooread.read_book.activity.SetStoryTimeActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Companion reading home: the served family, story time and days, and the posts asked from now. */
class AccompanyTest : AppTest() {

    @Test
    fun homeShowsTheServedFamilyAndStoryTime() {
        // A user with an id and a token is in place before the screen opens and starts its
        // requests.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        backend.setData(Urls.IDENTITY_INFORMATION, """{"babyName":"朵朵","roleStr":"妈妈","haveAuthority":true,"invited":true,
            "relativesCount":3,"readBookCount":15,"preferListCount":4}""")
        backend.setData(Urls.ACCOMPANY_INFORMATION, """{"storyTime":"20:30","totalDays":12,"awardDes":"","accompanyWeekInfoVoList":[]}""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showReadBookActivity(app)
        val activity = open(AccompanyActivity::class.java)
        // The served totalDays of 12 is rendered as 陪伴12天, so waiting for that text means the
        // accompany response has been applied before the snapshot below.
        waitUntil { visibleTexts(activity).contains("陪伴12天") }
        val texts = visibleTexts(activity)
        // These texts come from the served identity data: babyName inside 陪伴朵朵的时光, relativesCount
        // 3 as 亲友团 3 人 with its trailing space, readBookCount 15 and preferListCount 4. The value
        // 20:30 is the served storyTime. The full text list is the failure message.
        assertTrue(texts.toString(), texts.containsAll(listOf("陪伴朵朵的时光", "妈妈", "亲友团 3 人 ", "15", "4", "故事时间", "20:30")))
        // the family posts are asked for up to now
        waitUntil { backend.getRequests(Urls.ACCOMPANY_ALL_RELATIVES).isNotEmpty() }
        // endTime is read from the JSON body of the first request, and only its being positive is
        // checked, so the exact clock value does not matter.
        assertTrue(backend.getRequests(Urls.ACCOMPANY_ALL_RELATIVES)[0].jsonBody().getLongValue("endTime") > 0)
        // story time opens its setting
        activity.findViewById<View>(R.id.ll_set_story_time).performClick()
        assertEquals(SetStoryTimeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // the family list opens the family, titled as served in the action bar
        backend.setData(Urls.HOME_RELATION_DETAIL, """{"familyId":5,"creater":true,"title":"朵朵的家","relativesList":[
            {"memberId":1,"self":true,"nickName":"小红","roleStr":"妈妈"},{"memberId":2,"nickName":"大明","roleStr":"爸爸"}]}""")
        activity.findViewById<View>(R.id.ll_family_list).performClick()
        val family = open(AddFamilyMemberActivity::class.java)
        waitShown(family, "朵朵的家")
        assertEquals("朵朵的家", family.findViewById<TextView>(R.id.action_bar_title).text.toString())
    }

    @Test
    fun comingBackAsksThePostsFromNowAgain() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        // nextTime 1000 is the cursor the first page hands back. The final check depends on a
        // fresh endTime being larger than it.
        backend.setData(Urls.ACCOMPANY_ALL_RELATIVES, """{"nextTime":1000,"allAccompanyPartnerVos":[{"timeStr":"12-14","yearStr":"2026","timelineList":[]}]}""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showReadBookActivity(app)
        val controller = Robolectric.buildActivity(AccompanyActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitUntil { backend.getRequests(Urls.ACCOMPANY_ALL_RELATIVES).isNotEmpty() }
        // Lets the requests from the first load finish, so the count taken next is a baseline and
        // any later increase can only come from the resume.
        settle()
        val asked = backend.getRequests(Urls.ACCOMPANY_ALL_RELATIVES).size
        // Pausing and then resuming the same instance, rather than recreating it, is the return to
        // the screen that must trigger a new request.
        controller.pause().resume()
        waitUntil { backend.getRequests(Urls.ACCOMPANY_ALL_RELATIVES).size > asked }
        // the reload starts at the newest posts, not where the first page ended
        assertTrue(backend.getRequests(Urls.ACCOMPANY_ALL_RELATIVES).last().jsonBody().getLongValue("endTime") > 1000)
    }
}
