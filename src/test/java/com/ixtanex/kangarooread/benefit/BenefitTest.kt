/*
 * Covers the benefits club under Robolectric with a signed-in user and served answers. The list
 * screen shows only type-2 entries with their claimed count and opens the detail by benefit id.
 * The detail's claim button asks for an exchange code once the dialog is confirmed, and the code
 * then shows in a dialog. A next page that fails to load is asked for again with the same page
 * number. BackendStandIn.envelope and failure build whole responses, which setResponse serves as
 * they are.
 */
package com.ixtanex.kangarooread.benefit

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.backend.BackendStandIn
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** Benefits club (IntentHelper.showBenefitListActivity): type-2 benefits are listed; one opens its detail;
 * a first claim gets an exchange code. */
class BenefitTest : AppTest() {

    @Test
    fun theClubListsBenefitsAndOpensOne() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // Entry 62 is type "1" and must not be listed. Entry 61's gainedStocks of 60 appears as
        // 已领取60件.
        backend.setData(Urls.SHOW_BENEFIT_HOME_PAGE, """{"curPage":[
            {"id":61,"name":"绘本借阅券","type":"2","allStock":100,"activeStock":40,"gainedStocks":60,"marketPrice":39,"expireTime":"1893427200000"},
            {"id":62,"name":"隐藏福利","type":"1"}]}""")
        // Only the detail's title and the benefitId sent are checked for this served detail.
        backend.setData(Urls.BENEFIT_DETAIL_LIST, """{"benefitVo":{"id":61,"name":"绘本借阅券","type":"2"},"btnStatus":1}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showBenefitListActivity(app)
        val screen = open(BenefitListActivity::class.java)
        waitUntil { visibleTexts(screen).contains("绘本借阅券") }
        assertTrue(visibleTexts(screen).contains("已领取60件"))
        assertFalse(visibleTexts(screen).contains("隐藏福利"))
        screen.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val detail = open(BenefitDetailActivity::class.java)
        waitUntil { visibleTexts(detail).contains("绘本借阅券") }
        // The benefit id travels in the query string, as benefitId=61.
        assertTrue(backend.getRequests(Urls.BENEFIT_DETAIL_LIST).single().query!!.contains("benefitId=61"))
    }

    @Test
    @Config(qualifiers = "h2000dp") // the claim button sits under the detail
    fun aFirstClaimGetsACodeAndListsIt() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // ownTimes 1 gives the button text with one chance, which the wait below looks for.
        backend.setData(Urls.BENEFIT_DETAIL_LIST, """{"benefitVo":{"id":61,"name":"绘本借阅券","type":"2","ownTimes":1,"allStock":100,"activeStock":40,"gainedStocks":60,"expireTime":"1893427200000"},"btnStatus":5,"ownTimes":1}""")
        backend.setData(Urls.BENEFIT_GET_CODE_LIST, """{"benefitCodeVoList":[{"code":"KR-2024-61"}]}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showBenefitDetailActivity(app, 61)
        val detail = open(BenefitDetailActivity::class.java)
        waitUntil { visibleTexts(detail).contains("我要领取福利\n（1次机会）") }
        detail.findViewById<View>(R.id.btn).performClick()
        // The dialog is confirmed before any code request is expected.
        dialogOk(detail.supportFragmentManager)
        waitUntil { backend.getRequests(Urls.BENEFIT_GET_CODE_LIST).isNotEmpty() }
        // By the time the code list is asked for, exactly one exchange code request with
        // benefitId=61 must have been sent.
        assertTrue(backend.getRequests(Urls.BENEFIT_GET_EXCHANGE_CODE).single().query!!.contains("benefitId=61"))
        waitUntil {
            // The code is read from the dialog's own decor view, since a dialog's window is not
            // part of the activity's view tree.
            val codes = detail.supportFragmentManager.findFragmentByTag("CommonDialogFragment") as DialogFragment?
            codes?.dialog?.window?.decorView?.let { visibleTexts(it).contains("KR-2024-61") } == true
        }
    }

    @Test
    fun aPageThatFailsToLoadIsAskedForAgain() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // The first page's envelope is edited to say hasMore true, so the list allows a next page
        // to load.
        val page = BackendStandIn.envelope("""{"curPage":[{"id":61,"name":"绘本借阅券","type":"2","expireTime":"1893427200000"}]}""")
        backend.setResponse(Urls.SHOW_BENEFIT_HOME_PAGE, page.replace("\"hasMore\":false", "\"hasMore\":true"))
        IntentHelper.showBenefitListActivity(RuntimeEnvironment.getApplication())
        val screen = open(BenefitListActivity::class.java)
        waitUntil { visibleTexts(screen).contains("绘本借阅券") }
        val layout = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // From here on, every request for the page fails with code 5000.
        backend.setResponse(Urls.SHOW_BENEFIT_HOME_PAGE, BackendStandIn.failure(5000, "网络繁忙"))
        // onLoadmore is called directly instead of by scrolling; this first call sends request 2,
        // which fails.
        screen.onLoadmore(layout)
        waitUntil { backend.getRequests(Urls.SHOW_BENEFIT_HOME_PAGE).size == 2 }
        settle()
        // The second call comes after the failure; its answer is not checked, only the query it
        // sends.
        screen.onLoadmore(layout)
        waitUntil { backend.getRequests(Urls.SHOW_BENEFIT_HOME_PAGE).size == 3 }
        // The third request asks for page 2 again, so the failed load did not advance the page
        // number. The trailing & keeps a pageNum=20 from matching.
        assertTrue(backend.getRequests(Urls.SHOW_BENEFIT_HOME_PAGE)[2].query!!.contains("pageNum=2&"))
    }
}
