/*
 * Checks the experience screen. With gasStation 500 and amount 1000, a presentAmount of 600 lies
 * between them, so the screen shows the score, the target and the speed-up card offer, and it
 * hides tv_btn. The offer comes from CONFIG_DETAIL_INFO, which must be requested with queryType 6.
 * The detail link then opens a record list built from UPGRADE_MISSIN_RECORD.
 */
package com.ixtanex.kangarooread.member

import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.ExperienceDetailActivity
import com.ixtanex.kangarooread.member.activity.MyExperienceActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Experience (IntentHelper.showMyExperienceActivity): the score between the thresholds offers the speed-up pack; the records. */
@Config(qualifiers = "h2000dp") // the default screen leaves the list room for one row
class ExperienceTest : AppTest() {

    @Test
    fun theScoreOffersTheSpeedUpAndTheRecordsAreListed() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5"; nickname = "小兔妈妈" })
        backend.setData(Urls.ACHIEVE_PROCESS, """{"gasStation":500,"amount":1000,"presentAmount":600}""")
        backend.setData(Urls.CONFIG_DETAIL_INFO, """{"speedUp":{"cardName":"年卡","cardNum":10,"cardAmount":3980,"payAmount":1990,"bagNum":24,"monthNum":12}}""")
        backend.setData(Urls.UPGRADE_MISSIN_RECORD, """[{"remark":"购买年卡","createTime":1700000000000,"process":300}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showMyExperienceActivity(app)
        val screen = open(MyExperienceActivity::class.java)
        // "年卡*10" joins cardName and cardNum; the price shown is payAmount 1990, not cardAmount
        // 3980.
        waitUntil { visibleTexts(screen).containsAll(listOf("600", "1000", "年卡*10", "1990")) }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_btn).visibility)
        assertTrue(backend.getRequests(Urls.CONFIG_DETAIL_INFO).single().query!!.contains("queryType=6"))

        screen.findViewById<View>(R.id.tv_show_detail).performClick()
        val records = open(ExperienceDetailActivity::class.java)
        // The record's process of 300 is shown with a leading plus sign next to its remark.
        waitUntil { visibleTexts(records).containsAll(listOf("购买年卡", "+300")) }
    }
}
