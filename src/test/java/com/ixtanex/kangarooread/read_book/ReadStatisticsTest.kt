/*
 * Checks the reading statistics screen: the totals from CLOCK_IN_READ_HOME_PAGE, and the month
 * grid built from DAILY_RECORDS for the current yyyy-MM. Both tests open the screen through
 * IntentHelper.showReadStatisticsActivity and read every grid cell by adapter position. That only
 * works when all view holders are laid out, hence the tall-screen qualifier. The first test marks
 * one day and finds its cell by number and colour. The second checks that the cells before day 1
 * are the previous month's trailing days.
 */
package com.ixtanex.kangarooread.read_book

import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.read_book.activity.ReadStatisticsV2Activity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Reading calendar and statistics: the served totals, and this month's clock-in days marked. */
// a tall screen: the placeholder layouts stack many views above the lists
@Config(qualifiers = "h2000dp")
class ReadStatisticsTest : AppTest() {

    @Test
    fun calendarShowsTheServedTotalsAndMarksClockedInDays() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        val month = SimpleDateFormat("yyyy-MM").format(Date())
        // today % 28 + 1 always lands in 1..28, so the day exists in every month, and it never
        // equals today: day 14 gives 15, day 28 gives 1, and day 31 gives 4.
        val day = SimpleDateFormat("d").format(Date()).toInt() % 28 + 1 // not today, which shows "今天"
        backend.setData(Urls.CLOCK_IN_READ_HOME_PAGE, """{"continueDays":3,"totalDays":12,"totalClockInMinutes":90}""")
        // The records URL is filled with the month, so only a request for the current month gets
        // this answer.
        backend.setData(Urls.DAILY_RECORDS.format(month), """[{"id":5,"dayInt":$day,"duration":20}]""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showReadStatisticsActivity(app)
        val activity = open(ReadStatisticsV2Activity::class.java)
        waitUntil { activity.findViewById<TextView>(R.id.tv_read_count).text.toString() == "12" }
        assertEquals("3", activity.findViewById<TextView>(R.id.tv_days).text.toString())
        // The served totalClockInMinutes of 90 is shown in hours: 90 / 60 = 1.5.
        assertEquals("1.5", activity.findViewById<TextView>(R.id.tv_read_time_hour).text.toString())
        // that day of this month has a record: its cell turns white
        val grid = activity.findViewById<RecyclerView>(R.id.rv_date)
        waitUntil { backend.getRequests(Urls.DAILY_RECORDS.format(month)).isNotEmpty() }
        settle()
        // The !! after findViewHolderForAdapterPosition assumes every cell is bound, which the
        // h2000dp height allows. A day number can occur twice in the grid, so cells drawn in
        // #D0D0D0 are passed over to keep the one for this month.
        val cell = (0 until grid.adapter!!.itemCount).map { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_day) }
            .first { it.text == day.toString() && it.currentTextColor != Color.parseColor("#D0D0D0") }
        assertEquals(Color.WHITE, cell.currentTextColor)
    }

    @Test
    fun calendarLeadsWithThePreviousMonthsLastDaysInOrder() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        backend.setData(Urls.CLOCK_IN_READ_HOME_PAGE, """{"continueDays":3,"totalDays":12,"totalClockInMinutes":90}""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showReadStatisticsActivity(app)
        val activity = open(ReadStatisticsV2Activity::class.java)
        val grid = activity.findViewById<RecyclerView>(R.id.rv_date)
        waitFrames { grid.adapter!!.itemCount > 0 && grid.findViewHolderForAdapterPosition(0) != null }
        val days = (0 until grid.adapter!!.itemCount).map { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_day).text.toString() }
        // lead is the number of cells before day 1, since the grid starts at index 0. With lead 3
        // and a 30-day previous month, the expected leading cells are 28, 29 and 30.
        val lead = days.indexOf("1")
        // Setting day 1 and stepping back one day yields the previous month's length, which is 28
        // to 31 whatever the current month is.
        val last = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.DAY_OF_MONTH, -1) }.get(Calendar.DAY_OF_MONTH)
        // the cells before day 1 count up to the previous month's last day
        assertEquals((last - lead + 1..last).map { it.toString() }, days.take(lead))
    }
}
