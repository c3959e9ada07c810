package com.ixtanex.kangarooread.benefit

import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.benefit.activity.BenefitDetailActivity
import com.ixtanex.kangarooread.benefit.activity.BenefitListActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Benefits club (IntentHelper.showBenefitListActivity): type-2 benefits are listed; one opens its detail. */
class BenefitTest : AppTest() {

    @Test
    fun theClubListsBenefitsAndOpensOne() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        backend.setData(Urls.SHOW_BENEFIT_HOME_PAGE, """{"curPage":[
            {"id":61,"name":"绘本借阅券","type":"2","allStock":100,"activeStock":40,"gainedStocks":60,"marketPrice":39,"expireTime":"1893427200000"},
            {"id":62,"name":"隐藏福利","type":"1"}]}""")
        backend.setData(Urls.BENEFIT_DETAIL_LIST, """{"benefitVo":{"id":61,"name":"绘本借阅券","type":"2"},"btnStatus":1}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showBenefitListActivity(app)
        val screen = Robolectric.buildActivity(BenefitListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { visibleTexts(screen).contains("绘本借阅券") }
        assertTrue(visibleTexts(screen).contains("已领取60件"))
        assertFalse(visibleTexts(screen).contains("隐藏福利"))
        screen.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(BenefitDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { visibleTexts(detail).contains("绘本借阅券") }
        assertTrue(backend.getRequests(Urls.BENEFIT_DETAIL_LIST).single().query!!.contains("benefitId=61"))
    }
}
