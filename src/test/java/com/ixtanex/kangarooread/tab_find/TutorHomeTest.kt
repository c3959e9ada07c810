/*
 * Checks the tutor home screen, where the baby's age range decides which tutor tags and posts are
 * asked for. The first test serves a babyRange that is among the listed ranges. It expects that
 * range to be shown, passed to the tag request, and used by exactly one post request. The second
 * test serves a range the list lacks, opens the age popup and confirms it untouched. It then
 * expects the first listed range to be shown and carried by a second tag request.
 */
package com.ixtanex.kangarooread.tab_find

import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.tab_find.activity.TutorHomeActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

/** Tutors: the baby's age picks the tutor tags, and the "全部" tab lists the served tutor posts. */
class TutorHomeTest : AppTest() {

    @Test
    fun tutorHomeListsTheServedTutorsForTheBabyAge() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        backend.setData(Urls.GET_BABY_INFO, """{"babyRange":"3-4"}""")
        backend.setData(Urls.GET_BABY_AGE_RANGE, """["0-2","3-4"]""")
        backend.setData(Urls.GET_TUTOR_TAG_LIST, """[{"id":2,"tagId":2,"name":"绘本精读"}]""")
        backend.setData(Urls.GET_TUTOR_LIST_BY_TAGID, """[{"id":1,"title":"如何陪孩子读绘本","pv":30,"userShowName":"王老师","userTitle":"阅读推广人"}]""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showTutorHomeActivity(app)
        val activity = open(TutorHomeActivity::class.java)
        waitUntil { visibleTexts(activity).contains("如何陪孩子读绘本") }
        val texts = visibleTexts(activity)
        // 3-4岁 is the served babyRange with the 岁 suffix, and 30看过 is the post's pv of 30.
        assertTrue(texts.toString(), texts.containsAll(listOf("3-4岁", "全部", "绘本精读", "30看过")))
        // The request's whole string form is searched, so the range may sit anywhere in it.
        assertTrue(backend.getRequests(Urls.GET_TUTOR_TAG_LIST)[0].toString().contains("3-4"))
        // only the "全部" page asks by age range
        assertTrue(backend.getRequests(Urls.GET_TUTOR_LIST_BY_TAGID).count { it.toString().contains("ageRange") } == 1)
    }

    @Test
    fun aBabyAgeOutsideTheListedRangesTakesTheFirstRangeOnOk() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        backend.setData(Urls.GET_BABY_INFO, """{"babyRange":"7-10"}""")
        backend.setData(Urls.GET_BABY_AGE_RANGE, """["0-2","3-4"]""")
        backend.setData(Urls.GET_TUTOR_TAG_LIST, """[{"id":2,"tagId":2,"name":"绘本精读"}]""")
        backend.setData(Urls.GET_TUTOR_LIST_BY_TAGID, "[]")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showTutorHomeActivity(app)
        val activity = open(TutorHomeActivity::class.java)
        // Waiting for the first tag request and then settling means the popup opens only after the
        // initial load, so the next tag request counted is the one that OK triggers.
        waitUntil { backend.getRequests(Urls.GET_TUTOR_TAG_LIST).size == 1 }
        settle()
        activity.findViewById<View>(R.id.tv_age).performClick()
        settle()
        // OK is pressed without picking anything. Since 7-10 is not among 0-2 and 3-4, the choice
        // falls to the first range, 0-2.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_ok).performClick()
        waitUntil { visibleTexts(activity).contains("0-2岁") }
        waitUntil { backend.getRequests(Urls.GET_TUTOR_TAG_LIST).size == 2 }
        assertTrue(backend.getRequests(Urls.GET_TUTOR_TAG_LIST)[1].toString().contains("0-2"))
    }
}
