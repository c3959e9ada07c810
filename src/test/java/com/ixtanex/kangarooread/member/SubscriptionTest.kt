/*
 * Covers the subscription screens: the served card and its bags, pausing and resuming it, renewing
 * with an unused card, and the full bag list. Each test sets its own user, seeds the backend with
 * JSON for the URLs involved, opens the screen through IntentHelper and waits for loaded text
 * before tapping. Requests are looked up by URL. Per-card URLs are built with String.format and
 * card id 12, so only calls for that card count. Several tests run on a 2000dp-tall screen so that
 * rows below the header get laid out and can be found.
 */
package com.ixtanex.kangarooread.member

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.activate_card.activity.ConfirmBagV2Activity
import com.ixtanex.kangarooread.member.activity.AllSubscribedCardActivity
import com.ixtanex.kangarooread.member.activity.MySubscribedCardV2Activity
import com.ixtanex.kangarooread.member.activity.NewServiceAllBagActivity
import com.ixtanex.kangarooread.member.adapter.BagV2Adapter
import com.ixtanex.kangarooread.member.fragment.UnusedCardFragment
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** My subscription (IntentHelper.showMySubscribedCardActivity): the served card and its bags; pause and resume;
 * renewing with an unused card (AllSubscribedCardActivity); all bags (NewServiceAllBagActivity). */
class SubscriptionTest : AppTest() {

    @Test
    fun theSubscriptionScreenShowsTheServedCardAndBags() {
        // There is no @Before here, so each test signs in itself; this lets the last test run
        // signed out.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // userServiceCardId 12 is the id used below to build the pause-left and recover URLs.
        backend.setData(Urls.MY_CARD_SERVICE, """{"mpActivatedCardVo":{"userServiceCardId":12,"serviceName":"绘本年卡",
            "cardTitle":"年卡","leftCount":20,"expireTime":1893427200000,"hasPaused":false},"unUseCount":1,"usedCount":2}""")
        backend.setData(Urls.GET_BAG_ORDER_LIST_V2, """[{"id":301,"sequence":3,"statusStr":"阅读中","tip":"请按时归还","bookVos":[]}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showMySubscribedCardActivity(app)
        // The started intent's target is checked, and then the activity is built from exactly the
        // intent IntentHelper made.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MySubscribedCardV2Activity::class.java.name, started.component!!.className)
        // setup() takes the activity through its lifecycle until it is visible.
        val screen = Robolectric.buildActivity(MySubscribedCardV2Activity::class.java, started).setup().get()
        waitUntil(8000) { visibleTexts(screen).contains("绘本年卡") }
        // the header fills the small test screen: the bag row comes in view when scrolled to
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The scroll is repeated inside the wait, because the list may have no bag row until the
        // bag answer arrives.
        waitUntil(8000) { list.scrollToPosition(1); visibleTexts(screen).contains("阅读中") }
        // Loading the screen also asks for card 12's remaining pause chances.
        assertTrue(backend.getRequests(String.format(Urls.GET_SERVICE_PAUSE_LEFT, 12)).isNotEmpty())
    }

    @Test
    fun aPausedCardIsResumed() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // hasPaused true with a pauseEndTime is expected to show the '暂停中' label and the resume
        // button.
        backend.setData(Urls.MY_CARD_SERVICE, """{"mpActivatedCardVo":{"userServiceCardId":12,"serviceName":"绘本年卡",
            "leftCount":20,"expireTime":1893427200000,"hasPaused":true,"pauseEndTime":1893427200000},"unUseCount":1}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showMySubscribedCardActivity(app)
        val screen = open(MySubscribedCardV2Activity::class.java)
        waitUntil(8000) { visibleTexts(screen).contains("暂停中") }
        screen.findViewById<View>(R.id.btn_resume).performClick()
        // The recover request is awaited only after dialogOk on the screen's fragment manager.
        dialogOk(screen.supportFragmentManager)
        waitUntil { backend.getRequests(String.format(Urls.SERVICE_RECOVER, 12)).isNotEmpty() }
        // single() shows that recover was called once, and it was sent as a POST.
        assertEquals("POST", backend.getRequests(String.format(Urls.SERVICE_RECOVER, 12)).single().method)
        waitUntil { ShadowToast.getTextOfLatestToast() == "已恢复服务" }
    }

    @Test
    @Config(qualifiers = "h2000dp") // the pause link sits under the bags
    fun anActiveCardIsPausedWithTheChancesLeftShown() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        backend.setData(Urls.MY_CARD_SERVICE, """{"mpActivatedCardVo":{"userServiceCardId":12,"serviceName":"绘本年卡",
            "leftCount":20,"expireTime":1893427200000,"hasPaused":false},"unUseCount":1}""")
        backend.setData(Urls.GET_BAG_ORDER_LIST_V2, """[{"id":301,"sequence":3,"statusStr":"阅读中","bookVos":[]}]""")
        // The pause-left answer is 2, and the pause dialog is expected to show it as the chances
        // left.
        backend.setData(String.format(Urls.GET_SERVICE_PAUSE_LEFT, 12), "2")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showMySubscribedCardActivity(app)
        val screen = open(MySubscribedCardV2Activity::class.java)
        waitUntil(8000) { visibleTexts(screen).contains("阅读中") && backend.getRequests(String.format(Urls.GET_SERVICE_PAUSE_LEFT, 12)).isNotEmpty() }
        settle(400) // the chances left come back after the request
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The pause link is taken from the last laid-out row, which on the tall screen sits below
        // the bag row.
        list.getChildAt(list.childCount - 1).findViewById<View>(R.id.tv_no_data).performClick()
        val dialog = commonDialog(screen.supportFragmentManager)
        // endsWith is used because the dialog text has other wording before the chances left.
        assertTrue(visibleTexts(dialog.window!!.decorView).any { it.endsWith("剩余暂停机会：2次") })
        dialog.findViewById<View>(R.id.ok).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已暂停服务" }
        // The apply call goes to card 12, once, as a POST.
        assertEquals("POST", backend.getRequests(String.format(Urls.SERVICE_APPLY, 12)).single().method)
    }

    @Test
    @Config(qualifiers = "h2000dp") // the default screen leaves the card list no room
    fun anUnusedCardRenewsTheActiveOne() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // The one unused card has id 44, and the final asserts expect that id in both the limit
        // check and the renewal.
        backend.setData(Urls.MY_CARD_SERVICE, """{"mpActivatedCardVo":{"userServiceCardId":12,"serviceName":"绘本年卡","leftCount":20},
            "mpUnActivatedCardVos":[{"cardId":44,"cardName":"绘本季卡","serviceDuration":"3个月","serviceCount":6,"availableQuantity":1,"expireTime":1893427200000}],
            "unUseCount":1,"usedCount":2}""")
        backend.setData(Urls.CONTINUE_CARD_LIMIT, "true")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showAllSubscribedCardActivity(app)
        val screen = open(AllSubscribedCardActivity::class.java)
        // The tab titles carry the counts: unUseCount 1 and usedCount 2.
        waitUntil { visibleTexts(screen).containsAll(listOf("可用(1)", "已使用(2)", "绘本季卡", "续卡")) }
        val unused = screen.supportFragmentManager.fragments.first { it is UnusedCardFragment }
        // Child 1 is taken as the card row, so index 0 is another row ahead of it.
        val card = unused.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1)
        card.findViewById<View>(R.id.btnActiveOrContinue).performClick()
        lateinit var dialog: DialogFragment
        // The dialog is shown on the fragment's child manager under the tag CommonDialogFragment,
        // so it is looked up there and not on the activity.
        waitUntil { unused.childFragmentManager.findFragmentByTag("CommonDialogFragment")?.also { dialog = it as DialogFragment } != null }
        // Idling the main looper lets the dialog build its view before its text is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The wording comes from the card: serviceDuration '3个月' gives the extension and
        // serviceCount 6 gives the bag count.
        assertTrue(visibleTexts(dialog.dialog!!.window!!.decorView).contains("续卡后将为您当前的订阅延长3个月的服务周期、书袋数: 6个书袋"))
        dialog.dialog!!.findViewById<View>(R.id.ok).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(44, backend.getRequests(Urls.CONTINUE_CARD_LIMIT).single().jsonBody().getIntValue("cardId"))
        assertEquals(44, backend.getRequests(Urls.CONTINUE_CARD).single().jsonBody().getIntValue("cardId"))
        // After renewal the screen finishes and ActivateSuccessActivity is started.
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.endsWith("ActivateSuccessActivity"))
    }

    @Test
    @Config(qualifiers = "h2000dp") // the default screen leaves the bag list no room
    fun allBagsAreListedWithTheNextBagDate() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        backend.setData(Urls.GET_BAG_ORDER_LIST_V2, """[{"id":301,"sequence":3,"statusStr":"阅读中","bookVos":[]},
            {"id":300,"sequence":2,"statusStr":"已归还","bookVos":[]}]""")
        // This epoch value is expected on screen as 2030.01.01.
        backend.setData(Urls.GET_NEXT_AUTO_CREATETIME, "1893470400000")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showNewServiceAllBagActivityy(app)
        val screen = open(NewServiceAllBagActivity::class.java)
        waitUntil { visibleTexts(screen).containsAll(listOf("阅读中", "已归还", "2030.01.01")) }
        // The bag list request is made once, and its JSON body asks for page 1.
        assertEquals(1, backend.getRequests(Urls.GET_BAG_ORDER_LIST_V2).single().jsonBody().getIntValue("pageNum"))
    }

    @Test
    fun noBagsOfferToBecomeAMember() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        backend.setData(Urls.GET_BAG_ORDER_LIST_V2, "[]")
        // With no bags and unUseCount 0, the screen is expected to show the empty state and an
        // offer whose button leads to ConfirmOrderActivity.
        backend.setData(Urls.MY_CARD_SERVICE, """{"unUseCount":0}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showNewServiceAllBagActivityy(app)
        val screen = open(NewServiceAllBagActivity::class.java)
        waitUntil { visibleTexts(screen).containsAll(listOf("暂无书袋", "现在成为会员")) }
        screen.findViewById<View>(R.id.btn_active).performClick()
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.endsWith("ConfirmOrderActivity"))
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun anUnconfirmedBagWhoseCheckSaysSomethingOpensTheConfirmScreenOnOk() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // Bag 302 has status 0 and the label '待确认', and it belongs to card 12.
        backend.setData(Urls.GET_BAG_ORDER_LIST_V2, """[{"id":302,"sequence":4,"status":0,"statusStr":"待确认","userServiceCardId":12,"bookVos":[]}]""")
        // The check is formatted with the bag id 302; its message is non-empty and nextStep is
        // true.
        backend.setData(String.format(Urls.CHECK_CONFIRM_V2, 302), """{"message":"书袋已备好","nextStep":true,"needCourse":false}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showNewServiceAllBagActivityy(app)
        val screen = open(NewServiceAllBagActivity::class.java)
        waitUntil { visibleTexts(screen).contains("待确认") }
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // headerLayoutCount skips the adapter's header rows, so this position is the first bag.
        list.findViewHolderForAdapterPosition((list.adapter as BagV2Adapter).headerLayoutCount)!!.itemView.performClick()
        dialogOk(screen.supportFragmentManager)
        // The next screen starts some time after the OK, so the wait peeks until it appears and
        // only then takes it.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ConfirmBagV2Activity::class.java.name, started.component!!.className)
        // The confirm screen receives bag id 302 under "id".
        assertEquals(302, started.getIntExtra("id", 0))
    }

    @Test
    fun aSignedOutUserIsSentToSignIn() {
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showMySubscribedCardActivity(app)
        // No user is set in this test, so the entry starts the sign-in screen instead of the
        // subscription.
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.endsWith("LoginV2Activity"))
    }
}
