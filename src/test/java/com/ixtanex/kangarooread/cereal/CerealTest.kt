package com.ixtanex.kangarooread.cereal

import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.cereal.activity.CerealDetailListActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.HubRequestQueue
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Grain points (IntentHelper.showCerealDetailListActivity): balance, expiry line and records. */
@Config(qualifiers = "h2000dp") // the default screen leaves the list room for one row
class CerealTest : AppTest() {

    @Test
    fun theBalanceAndRecordsAreShown() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        backend.setData(Urls.CEREAL_DETAIL, """{"availableCerealAmount":"120","expiringCerealAmount":"20","expiredTime":1893427200000}""")
        backend.setData(Urls.CEREAL_RECORD, """[{"amount":30,"remark":"阅读打卡","time":"2024-05-01","operation":1},
            {"amount":10,"remark":"兑换礼品","time":"2024-05-02","operation":0}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showCerealDetailListActivity(app)
        // the screen writes the balance into its list header, so the answers are held until it is laid out
        val queue = HubRequestQueue.getRequestQueue(app)
        queue.stop()
        val screen = open(CerealDetailListActivity::class.java)
        // The queue has to start after open(); otherwise the answers could arrive before the list
        // header exists.
        queue.start()
        waitUntil { visibleTexts(screen).containsAll(listOf("兑换礼品", "120")) }
        val texts = visibleTexts(screen)
        // The sign follows operation: 1 shows the 30 as +30, and 0 shows the 10 as -10.
        assertTrue(texts.toString(), texts.containsAll(listOf("120", "+30", "-10", "阅读打卡")))
        // The expiry line starts with expiringCerealAmount (20), not the available 120.
        assertTrue(texts.toString(), texts.any { it.startsWith("20谷粒将于") })
        // Only the first page is requested, and single() fails if the records are fetched twice.
        assertTrue(backend.getRequests(Urls.CEREAL_RECORD).single().query!!.contains("pageNum=1"))
    }
}
