/*
 * Drives the reading clock-in in timing mode. openTimingMode picks the mode and then builds the
 * mission screen from the intent that the mode screen started. serveMissions must be called before
 * it, because the mission screen asks for today's record and the missions as it opens. Frames are
 * paused in signIn, so every wait uses waitFrames to let the screen's timers and animations
 * advance. Record id 77 from the begin answer links the later time, complete and award requests.
 */
package com.ixtanex.kangarooread.read_book

import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.components.clockIn.ClockInView
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.read_book.activity.SelectClockInMissionActivity
import com.ixtanex.kangarooread.read_book.activity.SelectClockInModeActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Reading clock-in: pick the timing mode, start the first mission, complete it. */
class ClockInTest : AppTest() {

    @Before
    fun signIn() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        // the clock-in home animates its moon (by night) or clouds (by day) endlessly: frames come
        // only as the test's clock moves, so idling the looper doesn't chase them for ever
        ShadowChoreographer.setPaused(true)
    }

    /**
     * Robolectric only records the started intent, so the mission activity is built by hand from
     * that intent; a FLAG of false marks the timing mode.
     */
    private fun openTimingMode(): SelectClockInMissionActivity {
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showClockInActivity(app)
        val mode = open(SelectClockInModeActivity::class.java)
        mode.findViewById<View>(R.id.center).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(false, intent.getBooleanExtra("FLAG", true))
        return Robolectric.buildActivity(SelectClockInMissionActivity::class.java, intent).setup().get()
    }

    private fun serveMissions() {
        // Answers served before the mission screen opens, since it loads them during setup.
        backend.setData(Urls.TODAY_RECORD, """{"id":0,"status":2}""")
        // The first mission, id 3, has duration 1 and durationMax 2, which the screen shows as 1分钟
        // and 2分钟.
        backend.setData(Urls.MISSION_LIST, """[{"id":3,"duration":1,"durationMax":2,"unitStr":"分钟"},
            {"id":4,"duration":10,"durationMax":20,"unitStr":"分钟"},{"id":5,"duration":20,"durationMax":40,"unitStr":"分钟"}]""")
        // Record id 77 is used later in the end-time path, in the complete body and in the award
        // query.
        backend.setData(Urls.CLOCK_IN_BEGIN, """{"id":77,"status":1}""")
    }

    @Test
    fun startedClockInSendsItsMission() {
        serveMissions()
        // An answer of 10, unlike the 60 of the completed case, stays under the first mission's
        // one-minute base duration.
        backend.setData(Urls.UPDATE_END_TIME, "10")
        val activity = openTimingMode()
        // Frames are paused, so waitFrames advances them until the first mission's times are
        // shown.
        waitFrames { activity.findViewById<TextView>(R.id.tv_finish_time).text.toString() == "1分钟" }
        assertEquals("2分钟", activity.findViewById<TextView>(R.id.tv_total_time).text.toString())
        activity.findViewById<View>(R.id.tv_start).performClick()
        waitFrames { backend.getRequests(Urls.CLOCK_IN_BEGIN).isNotEmpty() }
        val begin = backend.getRequests(Urls.CLOCK_IN_BEGIN)[0].jsonBody()
        assertEquals(3, begin.getIntValue("missionId"))
        // The begin request sends the first mission's id 3 and clockType 1.
        assertEquals(1, begin.getIntValue("clockType"))
        // running: the stop button replaces start, and the server is asked for the time so far
        waitFrames { activity.findViewById<View>(R.id.tv_stop).visibility == View.VISIBLE }
        // The end-time path ends with the record id 77 from the begin answer.
        waitFrames { backend.getRequests("v2/user/app/clock/in/clock_in/update_end_time_v2/77").isNotEmpty() }
        activity.findViewById<View>(R.id.tv_start).let { assertEquals(View.GONE, it.visibility) }
        // The timer is cancelled so it does not keep running after the test.
        activity.findViewById<ClockInView>(R.id.clock_in_view).cancelTimer()
    }

    @Test
    fun completedClockInSendsItsRecordAndShowsTheDuration() {
        serveMissions()
        // the server says a minute has passed: the base duration is reached
        backend.setData(Urls.UPDATE_END_TIME, "60")
        // duration 1 from this answer is the figure shown in tv_duration.
        backend.setData(Urls.CLOCK_IN_COMPLETE, """{"id":5,"duration":1,"hasPost":false,"postId":0}""")
        backend.setData(Urls.GET_AWARD_INFO, """{"points":5,"storyTimePoints":0,"content":"坚持陪伴"}""")
        val activity = openTimingMode()
        waitFrames { activity.findViewById<TextView>(R.id.tv_finish_time).text.toString() == "1分钟" }
        activity.findViewById<View>(R.id.tv_start).performClick()
        waitFrames { activity.findViewById<View>(R.id.tv_complete).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.tv_complete).performClick()
        waitFrames { backend.getRequests(Urls.CLOCK_IN_COMPLETE).isNotEmpty() }
        // The record id 77 is sent as a string in userClockInRecordId.
        assertEquals("77", backend.getRequests(Urls.CLOCK_IN_COMPLETE)[0].jsonBody().getString("userClockInRecordId"))
        waitFrames { activity.findViewById<View>(R.id.clock_in_complete_view).visibility == View.VISIBLE }
        // The completion view shows the duration from the complete answer.
        assertEquals("1", activity.findViewById<TextView>(R.id.tv_duration).text.toString())
        // the award of the finished clock-in is asked for by its record
        waitFrames { backend.getRequests(Urls.GET_AWARD_INFO).isNotEmpty() }
        // The award query carries the record id 77 from the begin answer.
        assertTrue(backend.getRequests(Urls.GET_AWARD_INFO)[0].query.contains("userClockInRecordId=77"))
    }
}
