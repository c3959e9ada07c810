/*
 * Exercises buying and paying for a card, exchange codes, card activation, the order centre and a
 * Flutter channel call. Before each test user 7 is signed in and PayAppLink is reset, and it is
 * reset again after each test, so a payment answer set in one test does not reach the next. The
 * WeChat purchase is shared by two tests through buyCardByWechat. Those tests differ only in the
 * PayAppLink answer: left unset, the purchase ends in '支付已取消'; set to PAID first, it opens the
 * payment result.
 */
package com.ixtanex.kangarooread.pay

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.activate_card.activity.ConfirmBagV2Activity
import android.widget.EditText
import com.ixtanex.kangarooread.activate_card.activity.ActivateStep1Activity
import com.ixtanex.kangarooread.activate_card.activity.ActivateStep2Activity
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.buy_card.activity.CreateOrderActivity
import com.ixtanex.kangarooread.buy_card.activity.PaymentResultActivity
import com.ixtanex.kangarooread.buy_card.activity.UseExchangeCodeActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.backend.BackendStandIn
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.payment.PayAppLink
import com.ixtanex.kangarooread.wxapi.WXPayEntryActivity
import com.ixtanex.kangarooread.order.activity.OrderActivity
import com.ixtanex.kangarooread.flutter.activity.ConfirmOrderActivity
import com.ixtanex.kangarooread.utils.MethodChannelName
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Buying a card, paying it, exchange codes and activating a card. */
@Config(application = BaseApplication::class)
class PurchaseTest : AppTest() {
    /**
     * Looked up on each use, so it is always the running test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        PayAppLink.reset()
    }

    /**
     * Runs after each test too, so a PAID answer does not carry into the next test.
     */
    @After
    fun unpaid() = PayAppLink.reset()

    /** Orders card 3 by WeChat and comes back from WeChat. */
    private fun buyCardByWechat() {
        // The card id 3 seeded here is the cardId that CARD_ORDER_CREATE must send.
        backend.setData(Urls.TO_BUY_CARD, "{\"cardId\":3,\"cardPrice\":199,\"totalPrice\":199,\"freeDeposit\":true}")
        backend.setData(Urls.GET_USER_DEFAULT_ADDRESS, "{\"id\":5,\"name\":\"Lily\",\"phone\":\"138\",\"address\":\"1 Road\"}")
        // Order 77 created here must come back as the orderId of the WECHAT request.
        backend.setData(Urls.CARD_ORDER_CREATE, "{\"orderId\":77,\"orderType\":\"1\",\"free\":false}")
        backend.setData(Urls.WECHAT, "{\"appId\":\"wx1\",\"prepayId\":\"pp77\",\"sign\":\"s\"}")
        IntentHelper.showCreateOrderActivity(app, 3, "")
        val order = open(CreateOrderActivity::class.java)
        // Both the address and the card details must be requested before the form is used; settle
        // then lets their answers be drawn.
        waitUntil { backend.getRequests(Urls.GET_USER_DEFAULT_ADDRESS).isNotEmpty() && backend.getRequests(Urls.TO_BUY_CARD).isNotEmpty() }
        settle()
        order.findViewById<View>(R.id.ll_check_box).performClick()
        order.findViewById<View>(R.id.btn).performClick()
        // The pay button opens a popup of payment methods; WeChat is chosen there and then
        // confirmed.
        waitUntil { shadowOf(app).latestPopupWindow != null }
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.rl_wechat).performClick()
        popup.findViewById<View>(R.id.tv_pay).performClick()
        // Once PayAppLink has recorded something sent, the pay call has been made and the order
        // requests can be checked.
        waitUntil { PayAppLink.getSent().isNotEmpty() }
        settle(100)
        assertEquals(3, backend.getRequests(Urls.CARD_ORDER_CREATE)[0].jsonBody().getIntValue("cardId"))
        assertEquals(77, backend.getRequests(Urls.WECHAT)[0].jsonBody().getIntValue("orderId"))
        // The return from WeChat is driven by opening WXPayEntryActivity, whose outcome depends on
        // the PayAppLink answer.
        open(WXPayEntryActivity::class.java)
    }

    @Test
    fun buyingACardUnpaidSaysSoAndOpensNoResult() {
        buyCardByWechat()
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast())
        // When unpaid, no result screen is started.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun buyingACardPaidOpensThePaymentResult() {
        // Set before the purchase, so the entry activity sees a paid answer.
        PayAppLink.setAnswer(PayAppLink.Answer.PAID)
        buyCardByWechat()
        assertEquals(PaymentResultActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun rejectedExchangeCodeShowsTheBackendsMessage() {
        // The failure carries code 5001 and a message, and the screen is expected to show that
        // message as it is.
        backend.setResponse(Urls.VALIDATE_EXCHANGE_CODE, BackendStandIn.failure(5001, "兑换码已失效"))
        IntentHelper.showUseExchangeCodeActivity(app)
        val screen = open(UseExchangeCodeActivity::class.java)
        screen.findViewById<EditText>(R.id.et_code).setText("ABC123")
        screen.findViewById<View>(R.id.tv_btn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "兑换码已失效" }
        // The typed code ABC123 is appended to the validate path.
        assertTrue(paths().contains("v2/order/app/exchange_code/validate_exchange_code/ABC123"))
    }

    @Test
    fun anExchangeCodeForAPlanShowsTheServiceAndGoesOnToTheFlutterOrder() {
        // Seeded under the full path for code PLAN9, because the code is part of the URL.
        backend.setData("v2/order/app/exchange_code/validate_exchange_code/PLAN9", "{\"planId\":9,\"serviceId\":4}")
        backend.setData(Urls.EXCHANGE_SERVICE_INFO, "{\"serviceTime\":\"一年\",\"serviceDesc\":\"每月两袋\",\"expirationTime\":0}")
        IntentHelper.showUseExchangeCodeActivity(app)
        val screen = open(UseExchangeCodeActivity::class.java)
        screen.findViewById<EditText>(R.id.et_code).setText("PLAN9")
        screen.findViewById<View>(R.id.tv_btn).performClick()
        val dialog = commonDialog(screen.supportFragmentManager)
        // serviceTime and serviceDesc fill items 2 and 3 of the dialog text.
        assertTrue(visibleTexts(dialog.window!!.decorView).any { it.contains("2. 服务有效期：一年\n3. 服务内容：每月两袋") })
        // planId 9 from the validation answer goes into the service-info query.
        assertTrue(backend.getRequests(Urls.EXCHANGE_SERVICE_INFO).single().query.contains("planId=9"))
        dialog.findViewById<View>(R.id.ok).performClick()
        val order = shadowOf(app).nextStartedActivity
        assertEquals(ConfirmOrderActivity::class.java.name, order.component!!.className)
        // The Flutter order gets the code, serviceId 4 as "id" and planId 9 as "id_".
        assertEquals(listOf<Any?>("PLAN9", 4, 9), listOf(order.getStringExtra("code"), order.getIntExtra("id", 0), order.getIntExtra("id_", 0)))
    }

    @Test
    fun activatingACardSendsItAndGoesOnToStep2() {
        IntentHelper.showActivateStep1Activity(app, 9)
        // Card 9, passed to the entry, is sent to ACTIVATE_CARD and handed on to step 2 as "id".
        open(ActivateStep1Activity::class.java).findViewById<View>(R.id.btn_activate).performClick()
        waitUntil { backend.getRequests(Urls.ACTIVATE_CARD).isNotEmpty() }
        assertEquals(9, backend.getRequests(Urls.ACTIVATE_CARD)[0].jsonBody().getIntValue("cardId"))
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(9, shadowOf(app).nextStartedActivity.also {
            assertEquals(ActivateStep2Activity::class.java.name, it.component!!.className) }.getIntExtra("id", 0))
    }

    @Test
    fun orderCentreListsTheBackendsOrders() {
        backend.setData(Urls.ORDER_LIST_ALL, "[{\"type\":1,\"id\":41,\"statusLabel\":\"待付款\",\"orderTitle\":\"年度订阅卡\","
                + "\"payAmount\":199,\"quantity\":1,\"subOrderList\":[]}]")
        IntentHelper.showOrderActivity(app, 0)
        val centre = open(OrderActivity::class.java)
        waitUntil { visibleTexts(centre).contains("年度订阅卡") }
        // payAmount 199 is shown with a ¥ prefix.
        assertTrue(visibleTexts(centre).containsAll(listOf("待付款", "¥199")))
    }

    @Test
    fun aBagWithANoticeOpensItsConfirmationOnceTheNoticeIsRead() {
        // Order 41 belongs to bag 12 and has bagSequence 2, which is shown as '第2个书袋'.
        backend.setData(Urls.ORDER_LIST_ALL, "[{\"type\":2,\"status\":0,\"id\":41,\"bagOrderId\":12,\"bagSequence\":2,\"serviceCardId\":3,\"subOrderList\":[]}]")
        backend.setData(Urls.MY_CARD_SERVICE, "{\"mpActivatedCardVo\":{\"userServiceCardId\":3}}")
        // The check URL is formatted with the order id 41, while the confirmation screen below
        // receives bagOrderId 12.
        backend.setData(String.format(Urls.CHECK_CONFIRM_V2, 41), "{\"message\":\"书袋周五发出\",\"nextStep\":true}")
        IntentHelper.showOrderActivity(app, 0)
        val centre = open(OrderActivity::class.java)
        waitShown(centre, "第2个书袋")
        val list = centre.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { visibleTexts(it).contains("第2个书袋") }.performClick()
        dialogOk(centre.supportFragmentManager)
        val bag = shadowOf(app).nextStartedActivity
        assertEquals(ConfirmBagV2Activity::class.java.name, bag.component!!.className)
        assertEquals(12, bag.getIntExtra("id", 0))
    }

    @Test
    fun aFlutterShowToastCallReachesTheNativeHandler() {
        IntentHelper.showBuyCardActivity(app)
        val page = open(ConfirmOrderActivity::class.java)
        val answers = ArrayList<Any?>()
        // The channel call is made as if from Dart on the engine's method channel, with the toast
        // text as the argument.
        page.flutterEngine!!.dartExecutor.getChannel(MethodChannelName.channelName)!!.callFromDart("showToast", "请选择服务",
            object : MethodChannel.Result {
                override fun success(result: Any?) { answers.add(result) }
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
                override fun notImplemented() {}
            })
        assertEquals("请选择服务", ShadowToast.getTextOfLatestToast())
        // The native handler answers success with an empty string.
        assertEquals(listOf(""), answers)
    }
}
