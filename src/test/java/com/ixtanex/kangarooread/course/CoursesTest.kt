/*
 * Drives the course screens end to end under Robolectric, starting each one through IntentHelper
 * and checking the result against canned backend answers. Before every test a user with id 5 and
 * token "tk-5" is signed in. A test registers JSON for each URL the screen calls, starts the
 * screen, opens the resulting activity, and waits until expected texts appear. It then clicks
 * through, and checks either what is shown, the services and activities that were started, or the
 * request bodies the backend recorded.
 */
package com.ixtanex.kangarooread.course

import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.course.activity.AudioDetailActivity
import com.ixtanex.kangarooread.course.activity.CourseBoughtActivity
import com.ixtanex.kangarooread.course.activity.CourseDetailV2Activity
import com.ixtanex.kangarooread.course.activity.CourseUserInfoActivity
import com.ixtanex.kangarooread.course.activity.IxtanexCollegeActivity
import com.ixtanex.kangarooread.course.activity.SchoolCourseActivity
import com.ixtanex.kangarooread.course.activity.SchoolDetailActivity
import com.ixtanex.kangarooread.course.service.AudioService
import com.ixtanex.kangarooread.get_campain.activity.NewCourseListActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.audio.MusicService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Bought courses, course and audio detail, a lesson video, the college, its registration and class data. */
class CoursesTest : AppTest() {

    /**
     * A getter, so every use asks RuntimeEnvironment again instead of keeping one application from
     * class set-up.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so every screen under test sees a signed-in member.
     */
    @Before
    fun signIn() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
    }

    /**
     * Searches only the rows the RecyclerView currently has attached as children, not the whole
     * adapter. first throws NoSuchElementException when no attached row shows the text, which
     * fails the test at this lookup.
     */
    private fun RecyclerView.rowWith(text: String): View =
        (0 until childCount).map { getChildAt(it) }.first { visibleTexts(it).contains(text) }

    @Test
    fun boughtCoursesAreListed() {
        // The single order carries author "李老师" and authorTitle "阅读推广人", which the assertion below
        // expects joined into one text with " · ".
        backend.setData(Urls.GET_MY_GET_ORDER, """[{"id":3,"title":"21天亲子共读营","author":"李老师","authorTitle":"阅读推广人"}]""")
        IntentHelper.showCourseBoughtActivity(app)
        val screen = open(CourseBoughtActivity::class.java)
        waitUntil { visibleTexts(screen).contains("21天亲子共读营") }
        assertTrue(visibleTexts(screen).contains("李老师 · 阅读推广人"))
    }

    @Test
    fun anAudioOfACoursePlaysOnItsDetailScreen() {
        // Two audios are given so that clicking the second one proves the clicked row's item is
        // played rather than the first in the list.
        backend.setData(Urls.COURSE_DETAIL.format(12), """{"id":12,"name":"绘本里的科学","type":1,"status":1,
            "audioList":[{"id":1,"description":"第一讲 光","durationText":"10:00","audioUrl":"http://a/1.mp3","audioSubtitle":"光从哪里来"},
                         {"id":2,"description":"第二讲 水","durationText":"12:00","audioUrl":"http://a/2.mp3","audioSubtitle":"水的旅行"}]}""")
        // Marks the member as qualified for course 12.
        backend.setData(Urls.COURSE_IS_ALLOWED.format(12), """{"qualified":true}""")
        IntentHelper.showCourseDetailActivity(app, 12)
        val detail = open(CourseDetailV2Activity::class.java)
        waitUntil { visibleTexts(detail).contains("第二讲 水") }
        detail.findViewById<RecyclerView>(R.id.recyclerview).rowWith("第二讲 水").performClick()
        // Opening the audio screen only after an activity start has been recorded avoids racing
        // the click's navigation.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val audio = open(AudioDetailActivity::class.java)
        waitUntil { visibleTexts(audio).contains("水的旅行") }
        assertEquals("http://a/2.mp3", MusicService.getInstance().mediaPath)
        // nextStartedService takes the next recorded service intent. The !! fails the test if that
        // intent names no explicit component.
        val service = shadowOf(app).nextStartedService
        assertEquals(AudioService::class.java.name, service.component!!.className)
        // The default of 0 makes a missing "id" extra fail against the expected course id 12.
        assertEquals(12, service.getIntExtra("id", 0))
    }

    @Test
    fun aBooksAudiosPlayOnTheAudioScreenWithoutItsVideos() {
        // One entry has type 2 with a video URL and the other type 1 with an audio URL, so the
        // screen has to keep only the audio.
        backend.setData(Urls.BOOK_AUDIOS.format(30), """[{"id":1,"type":2,"title":"视频讲解","videoUrl":"http://v/1.mp4"},
            {"id":2,"type":1,"title":"好饿的毛毛虫","audioSubtitle":"伴读","duration":"125","audioUrl":"http://a/30.mp3"}]""")
        IntentHelper.showAudioDetailActivity(app, 30, 0, 1)
        val audio = open(AudioDetailActivity::class.java)
        waitUntil { visibleTexts(audio).contains("伴读") }
        // The duration "125" is in seconds and must render as "02:05", since 125 = 2 × 60 + 5.
        assertTrue(visibleTexts(audio).containsAll(listOf("好饿的毛毛虫", "02:05")))
        assertTrue(!visibleTexts(audio).contains("视频讲解"))
        assertEquals("http://a/30.mp3", MusicService.getInstance().mediaPath)
    }

    @Test
    fun joiningTheCollegeCreatesTheOrderAndAsksToPay() {
        backend.setData(Urls.CHECK_REFER, "true")
        backend.setData(Urls.REGISTER_ITEM_LIST_BY_ROLE, """[{"id":9,"classInfoId":3,"price":199,"showRegisterButton":true,"img":"about:blank"}]""")
        backend.setData(Urls.CREATE_REGISTER_ORDER, """{"orderId":55,"orderType":"4","free":false}""")
        IntentHelper.showSchoolCourseActivity(app)
        val screen = open(SchoolCourseActivity::class.java)
        // Both conditions are needed: the referral check must have been requested and the join
        // button must be on screen before it can be clicked.
        waitUntil { backend.getRequests(Urls.CHECK_REFER).isNotEmpty() && screen.findViewById<View>(R.id.btn_join).isShown }
        settle()
        screen.findViewById<View>(R.id.btn_join).performClick()
        settle(100)
        // The cast gives access to supportFragmentManager, where the confirmation dialog is looked
        // up.
        val dialog = commonDialog((screen as FragmentActivity).supportFragmentManager)
        dialog.findViewById<View>(R.id.agree_protocol).performClick()
        dialog.findViewById<View>(R.id.ok).performClick()
        waitUntil { backend.getRequests(Urls.CREATE_REGISTER_ORDER).isNotEmpty() }
        // single() also fails when the order was created more than once.
        val sent = backend.getRequests(Urls.CREATE_REGISTER_ORDER).single().jsonBody()
        // Both ids are copied from the register item stub: its id 9 and its classInfoId 3.
        assertEquals(9, sent.getIntValue("collegeRegisterItemId"))
        assertEquals(3, sent.getIntValue("classInfoId"))
        waitUntil { shadowOf(app).latestPopupWindow != null }
        val pay = shadowOf(app).latestPopupWindow.contentView
        pay.findViewById<View>(R.id.rl_alipay).performClick()
        pay.findViewById<View>(R.id.tv_pay).performClick()
        waitUntil { backend.getRequests(Urls.REGISTER_ORDER_PAY_ALIPAY).isNotEmpty() }
        // 55 is the orderId from the create-order stub, so the payment must use the order that was
        // just created.
        assertEquals(55, backend.getRequests(Urls.REGISTER_ORDER_PAY_ALIPAY).single().jsonBody().getIntValue("orderId"))
    }

    @Test
    fun aCollegeWithNoCourseForTheMemberLetsGoOfTheLoadingDialog() {
        // A negative referral check combined with an empty item list is the case where nothing can
        // be offered.
        backend.setData(Urls.CHECK_REFER, "false")
        backend.setData(Urls.REGISTER_ITEM_LIST_BY_ROLE, "[]")
        IntentHelper.showSchoolCourseActivity(app)
        val screen = open(SchoolCourseActivity::class.java) as FragmentActivity
        waitUntil { backend.getRequests(Urls.REGISTER_ITEM_LIST_BY_ROLE).isNotEmpty() }
        settle()
        // After the item list has been requested and the looper settled, no fragment tagged
        // "showProgressDialog" may remain.
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("showProgressDialog"))
    }

    @Test
    fun aLessonVideoPlaysFullScreen() {
        // 65000 ms is 65 s, which the player shows as "01:05".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://v/9.mp4", emptyMap()), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
        IntentHelper.showNewCourseListActivity(app, "http://v/9.mp4")
        val screen = open(NewCourseListActivity::class.java)
        waitShown(screen, "01:05")
        assertTrue(screen.findViewById<View>(R.id.btnPlay).isShown)
    }

    @Test
    fun aLessonVideoClosedWhileLoadingDoesNotPlayOn() {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://v/9.mp4", emptyMap()), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
        IntentHelper.showNewCourseListActivity(app, "http://v/9.mp4")
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // The activity is built by hand from the recorded start intent so that its lifecycle can
        // be stepped and then destroyed while still loading.
        val page = Robolectric.buildActivity(NewCourseListActivity::class.java, shadowOf(app).nextStartedActivity).create().start().resume()
        val clock = page.get().findViewById<TextView>(R.id.tv_current_time)
        page.pause().stop().destroy()
        // Running three seconds of main-looper time after destroy gives any leftover progress
        // updates the chance to run. The clock staying at "00:00" shows none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("00:00", clock.text.toString())
    }

    @Test
    @Config(qualifiers = "h2000dp") // the default screen leaves the pager room for one row
    fun theCollegeShowsTheCoursesOfItsFirstTab() {
        backend.setData(Urls.GET_PUSH_CAMP_LIST, """[{"id":1,"img":"about:blank","content":"7"}]""")
        backend.setData(Urls.GET_CAMP_SCHOOL_TAG_LIST, """[{"id":1,"name":"绘本课"},{"id":2,"name":"阅读课"}]""")
        backend.setData(Urls.GET_CAMP_LIST_BY_TYPE, """[{"id":7,"title":"绘本精读","author":"王老师"},{"id":8,"title":"亲子共读","author":"李老师"}]""")
        IntentHelper.showIxtanexCollegeActivity(app)
        val screen = open(IxtanexCollegeActivity::class.java)
        waitShown(screen, "绘本课", "绘本精读", "亲子共读")
        // A pager height of zero would mean the tab's course list had no room to show.
        assertTrue(screen.findViewById<View>(R.id.view_pager).height > 0)
    }

    @Test
    fun classDataOfMyCollegeCourseAsksForItsClass() {
        backend.setData(Urls.GET_USER_COURSE_PROCESS.format(3), """{"submissionStatus":2}""")
        backend.setData(Urls.GET_CLASS_DATA_DETAIL, """{"status":5}""")
        IntentHelper.showSchoolDetailActivity(app, 3, 12, 2)
        val detail = open(SchoolDetailActivity::class.java)
        // The course process returns submissionStatus 2 and the class data returns status 5. The
        // detail and form screens are expected to show their review texts for these.
        waitShown(detail, "审核中")
        detail.findViewById<View>(R.id.rl_data).performClick()
        val form = open(CourseUserInfoActivity::class.java)
        waitShown(form, "资料审核中")
        // campaignId 3 is the first argument given to showSchoolDetailActivity and the id in the
        // course-process URL.
        assertEquals(3, sent(backend.getRequests(Urls.GET_CLASS_DATA_DETAIL).single()).getIntValue("campaignId"))
    }
}
