/*
 * Checks the points detail screen opened with type 1. One month of data is served. The month
 * header shows the month, the income and spending on two lines, and the page title; the entries of
 * that month are listed under it. A tap on the header folds the month, so its entries leave the
 * visible text.
 */
package com.ixtanex.kangarooread.member

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.PointsDetailActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Points detail (IntentHelper.showPointsDetailActivity, type 1): months with income and spending; a month folds. */
class PointsTest : AppTest() {

    @Test
    fun theMonthsAndTheirEntriesAreShown() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // income and expend are rendered together as one two-line text, "收入：50\n支出：20".
        backend.setData(Urls.POINTS_DETAIL_LIST, """[{"monthDes":"2024年5月","income":50,"expend":20,
            "mpPointsInfoItemList":[{"content":"邀请好友","points":"+50","time":"05-03"}]}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showPointsDetailActivity(app, 1)
        val screen = open(PointsDetailActivity::class.java)
        waitUntil { visibleTexts(screen).contains("邀请好友") }
        assertTrue(visibleTexts(screen).containsAll(listOf("2024年5月", "收入：50\n支出：20", "+50", "积分明细")))
        // rl_top is the month header row, and clicking it folds that month's entries.
        screen.findViewById<RecyclerView>(R.id.recyclerView).findViewById<android.view.View>(R.id.rl_top).performClick()
        // The fold is applied on the main looper, so it is idled before the entries are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(visibleTexts(screen).contains("邀请好友"))
    }
}
