/*
 * Drives the buy-points screen from start to finish under Robolectric. The backend answers for the
 * rule detail, the order and the Alipay call are set first. The screen is then started through
 * IntentHelper and picked up by open, and each step either waits for the UI or asserts on the
 * latest toast and on the requests the backend recorded. The amount field is capped at the monthly
 * allowance. The buy button checks the rule box and the multiple of ten before any order is sent.
 * The order id from the order answer is what the Alipay request carries.
 */
package com.ixtanex.kangarooread.member

import android.view.View
import android.widget.EditText
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.BuyPointsActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.payment.PayAppLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Buying points (IntentHelper.showBuyPointsActivity, as the Flutter page `pushBuyPoint` opens it). */
class BuyPointsTest : AppTest() {

    @Test
    fun pointsAreCappedAndBoughtThroughAlipayWhichAnswersUnpaid() {
        // PayAppLink keeps what was sent to the pay app across tests, so it is cleared to leave
        // only this test's order info in getSent.
        PayAppLink.reset()
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // allowPoints 500 is both the cap on the amount field and the figure in the awaited intro
        // line; moneyToPoints 10 is the number of points per yuan in that line.
        backend.setData(Urls.BUY_POINTS_DETAIL, """{"allowPoints":500,"moneyToPoints":10,"ruleContent":"规则","ruleJson":["每月限额"]}""")
        backend.setData(Urls.BUY_POINTS, """{"orderId":9,"orderType":4,"free":false}""")
        backend.setData(Urls.POINTS_ALIPAY, """{"orderInfo":"order=9"}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showBuyPointsActivity(app)
        val screen = open(BuyPointsActivity::class.java)
        waitUntil { visibleTexts(screen).contains("你本月活动额度还剩500，\u00a51可兑换10积分") }
        val amount = screen.findViewById<EditText>(R.id.et)
        // 800 exceeds the 500 allowance, so the field is rewritten to 500 and a toast names the
        // remaining allowance.
        amount.setText("800")
        assertEquals("500", amount.text.toString())
        assertEquals("你本月活动额度还剩500", ShadowToast.getTextOfLatestToast())

        amount.setText("30")
        // The rule box is still unchecked, so this click stops at the agreement toast.
        screen.findViewById<View>(R.id.btn).performClick()
        assertEquals("请点击查看并同意遵守活动积分购买规则", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.ll_check_box).performClick()
        // 25 is not a multiple of 10, so the click stops at the multiple-of-ten toast; the single
        // BUY_POINTS request asserted below shows that neither rejected click reached the backend.
        amount.setText("25")
        screen.findViewById<View>(R.id.btn).performClick()
        assertEquals("购买积分仅支持10的倍数", ShadowToast.getTextOfLatestToast())
        amount.setText("30")
        screen.findViewById<View>(R.id.btn).performClick()
        // Only a successful order opens the payment popup.
        waitUntil { shadowOf(app).latestPopupWindow != null }
        assertEquals("30", backend.getRequests(Urls.BUY_POINTS).single().jsonBody().getString("points"))

        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.rl_alipay).performClick()
        popup.findViewById<View>(R.id.tv_pay).performClick()
        // The Alipay answer is unpaid, so the flow ends in the cancelled-payment toast and the
        // screen is not finished.
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付已取消" }
        // 9 is the orderId from the BUY_POINTS answer, passed on to the Alipay request.
        assertEquals(9, backend.getRequests(Urls.POINTS_ALIPAY).single().jsonBody().getIntValue("orderId"))
        assertTrue(PayAppLink.getSent().contains("order=9"))
        assertFalse(screen.isFinishing)
    }
}
