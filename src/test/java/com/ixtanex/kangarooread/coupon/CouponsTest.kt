/*
 * Drives the coupon list screen the way the Mine tab opens it, through
 * IntentHelper.showCouponListActivity, and checks what the screen shows and what it sends. Each
 * test signs in user 5 first. Then open() registers the two-coupon list reply, launches the
 * activity and waits until the second coupon's title is drawn, so later steps can address rows 0
 * and 1 of the recycler view directly. The transfer and ticket tests register the reply for each
 * later call before they tap. They then read back the recorded requests to check ids, quantity and
 * query parameters.
 */
package com.ixtanex.kangarooread.coupon

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.coupon.activity.CouponListV2Activity
import com.ixtanex.kangarooread.coupon.fragment.CouponListFragment
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.UseTicketActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** My coupons (IntentHelper.showCouponListActivity, as the Mine tab opens it). */
@Config(qualifiers = "h2000dp") // the default screen leaves the list room for one row
class CouponsTest : AppTest() {

    /**
     * Two served coupons in list order. Id 76 is not transferable and carries one rule line; id 77
     * is transferable, shows a use button and has type 8. The tests rely on this order, reaching
     * 76 as child 0 and 77 as child 1 of the recycler view.
     */
    private val coupons = """[
        {"userCouponId":76,"title":"满99减10","value":10,"unit":"元","requiredMoney":"满99可用","startUseTime":"2024.01.01-2024.12.31","transferable":false,"ruleList":["仅限购卡"]},
        {"userCouponId":77,"title":"书袋券","value":0,"moneyDes":"1个月","startUseTime":"2024.01.01-2024.12.31","transferable":true,"showUseButton":true,"type":8,"ruleList":["可转赠"]}
    ]"""

    /**
     * Every test runs as signed-in user 5 with its token, which is set on the application before
     * any screen is opened.
     */
    @Before
    fun signIn() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
    }

    /**
     * Registers the list reply, starts the screen through the same IntentHelper call the app uses,
     * and waits for the last coupon's title. Waiting on the second row rather than the first means
     * both rows are bound before a test taps either of them.
     */
    private fun open(): CouponListV2Activity {
        backend.setData(Urls.COUPON_LIST, coupons)
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showCouponListActivity(app, 0)
        val screen = open(CouponListV2Activity::class.java)
        waitUntil { visibleTexts(screen).contains("书袋券") }
        return screen
    }

    @Test
    fun theListShowsTheServedCoupons() {
        val screen = open()
        val texts = visibleTexts(screen)
        assertTrue(texts.toString(), texts.contains("满99减10"))
        assertTrue(texts.toString(), texts.contains("1个月"))
        // Takes the first recorded list request, splits its query on & and reads the value after
        // status=. first() throws if there is no such parameter, so a missing status fails the
        // test just as a wrong one does.
        assertEquals("1", backend.getRequests(Urls.COUPON_LIST).first().query!!.split("&").first { it.startsWith("status=") }.substringAfter("="))
    }

    @Test
    fun aCouponsRulesStayFoldedUntilItsToggleIsTapped() {
        val screen = open()
        // Coupon 76's rule text must be absent before the toggle in row 0 is clicked, and must
        // appear after it.
        assertTrue(visibleTexts(screen).toString(), !visibleTexts(screen).contains("仅限购卡"))
        screen.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.ll_show_rule).performClick()
        waitFrames { visibleTexts(screen).contains("仅限购卡") }
    }

    @Test
    fun aTransferSendsTheChosenCoupon() {
        val screen = open()
        // The exchange code reply is registered only after the list has loaded, so it answers the
        // transfer request that the popup button triggers.
        backend.setData(Urls.TRANSFER_COUPON_CODE, """{"exchangeCode":"EX-77"}""")
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        list.getChildAt(1).findViewById<View>(R.id.ll_share_coupon).performClick()
        // The share tap opens a popup window. Robolectric's application shadow keeps the latest
        // one, and its WeChat button starts the transfer.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.btn_transfer_wechat).performClick()
        waitUntil { backend.getRequests(Urls.TRANSFER_COUPON_CODE).isNotEmpty() }
        // single() also fails if the one tap produced more than one exchange code request. The
        // body must name coupon 77 from row 1 with quantity 1.
        val sent = backend.getRequests(Urls.TRANSFER_COUPON_CODE).single().jsonBody()
        assertEquals(77, sent.getIntValue("userCouponId"))
        assertEquals(1, sent.getIntValue("quantity"))
    }

    @Test
    fun aCouponIsGivenToTheFriendWithThatPhone() {
        val screen = open()
        // Both replies are registered before tapping: the nickname lookup returns user 21 for the
        // phone, and the transfer call answers true.
        backend.setData(Urls.GET_TRANSFER_USER_NICKNAME, """{"userId":21,"nickname":"小熊爸爸","phone":"13900000000"}""")
        backend.setData(Urls.TRANSFER_USER_COUPON, "true")
        screen.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).findViewById<View>(R.id.ll_share_coupon).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.btn_transfer_phone).performClick()
        // Idling the main looper lets the popup click show the phone input dialog before the
        // fragment lookup below.
        shadowOf(Looper.getMainLooper()).idle()
        // The phone input dialog is a child of CouponListFragment, so it is looked up by tag in
        // that fragment's child manager, not in the activity's manager.
        val list = screen.supportFragmentManager.fragments.first { it is CouponListFragment }
        val input = list.childFragmentManager.findFragmentByTag("CommentInputFragment") as DialogFragment
        input.dialog!!.findViewById<EditText>(R.id.et_coupon_number).setText("13900000000")
        input.dialog!!.findViewById<View>(R.id.tv_ok).performClick()
        lateinit var confirm: DialogFragment
        // Polls until the confirmation dialog exists. The also block assigns it to confirm as a
        // side effect, which is why confirm is declared lateinit.
        waitUntil { list.childFragmentManager.findFragmentByTag("CommonDialogFragment")?.also { confirm = it as DialogFragment } != null }
        shadowOf(Looper.getMainLooper()).idle()
        // The confirmation must show the nickname that the lookup returned for the entered phone.
        assertTrue(visibleTexts(confirm.dialog!!.window!!.decorView).any { it.contains("昵称：小熊爸爸") })
        confirm.dialog!!.findViewById<View>(R.id.ok).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "转赠成功" }
        assertTrue(backend.getRequests(Urls.GET_TRANSFER_USER_NICKNAME).single().query!!.contains("phone=13900000000"))
        val query = backend.getRequests(Urls.TRANSFER_USER_COUPON).single().query!!
        // Checking the split parameters with containsAll makes the result independent of their
        // order. The value toUserId=21 comes from the nickname reply.
        assertTrue(query, query.split("&").containsAll(listOf("toUserId=21", "userCouponId=77")))
    }

    @Test
    fun aCouponThatCannotBeGivenSaysSo() {
        val screen = open()
        // Row 0 is coupon 76, which is served with transferable false, so the share tap is
        // answered with a toast.
        screen.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.ll_share_coupon).performClick()
        assertEquals("该优惠券不支持转赠", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aBookTicketKeepsTheChosenBook() {
        // Replaces the shared list with a single type 3 coupon, 78, so this test opens the list
        // itself instead of calling open().
        backend.setData(Urls.COUPON_LIST, """[{"userCouponId":78,"title":"留书券","value":0,"moneyDes":"1本","showUseButton":true,"type":3}]""")
        // COUPON_BOOK_LIST is a format string filled with coupon id 78. Book 501 is allowed and
        // belongs to bag order 88; book 502 is marked bought and must not be listed.
        backend.setData(String.format(Urls.COUPON_BOOK_LIST, 78), """[{"bookId":501,"title":"好饿的毛毛虫","price":39,"bagOrderId":88,"allowUse":true},
            {"bookId":502,"title":"猜猜我有多爱你","bought":true}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showCouponListActivity(app, 0)
        val coupons = open(CouponListV2Activity::class.java)
        waitUntil { visibleTexts(coupons).contains("留书券") }
        coupons.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.ll_use_coupon).performClick()
        val screen = open(UseTicketActivity::class.java)
        waitUntil { visibleTexts(screen).contains("《好饿的毛毛虫》") }
        assertTrue(!visibleTexts(screen).contains("《猜猜我有多爱你》"))
        screen.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.tv_btn).performClick()
        // Confirms the dialog raised by the book's button before the voucher request is awaited.
        dialogOk(screen.supportFragmentManager)
        waitUntil { backend.getRequests(Urls.USE_BOOK_VOUCHER).isNotEmpty() }
        val query = backend.getRequests(Urls.USE_BOOK_VOUCHER).single().query!!
        // bookId and bagOrderId come from book 501's entry, and userCouponId comes from coupon 78.
        assertTrue(query, query.split("&").containsAll(listOf("bookId=501", "bagOrderId=88", "userCouponId=78")))
        // The toast is checked only once the ticket screen is finishing after the voucher call.
        waitUntil { screen.isFinishing }
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast())
    }
}
