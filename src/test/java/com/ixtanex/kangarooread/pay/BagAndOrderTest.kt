/*
 * Walks the book bag and order screens end to end under Robolectric. It covers confirming the next
 * bag, paying or waiving a deposit, booking a return pickup or a self-sent return with a photo,
 * buying books from a bag, and showing, paying or cancelling orders. Each test primes backend
 * answers per URL, launches a screen through IntentHelper and taps views, then checks both what is
 * shown and the JSON bodies the app sent. Payment apps are reached through PayAppLink, which is
 * reset before and after every test so that one test's scripted answer never reaches the next.
 */
package com.ixtanex.kangarooread.pay

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.activate_card.activity.ConfirmBagSuccessActivity
import com.ixtanex.kangarooread.activate_card.activity.ConfirmBagV2Activity
import com.ixtanex.kangarooread.activate_card.activity.ConfirmReceiveInfoV2Activity
import com.ixtanex.kangarooread.activate_card.activity.PayDepositActivity
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.buy_card.activity.AppointmentSuccessActivity
import com.ixtanex.kangarooread.buy_card.activity.BagOrderHistoryActivity
import com.ixtanex.kangarooread.buy_card.activity.BuyBookActivity
import com.ixtanex.kangarooread.buy_card.activity.ConfirmReturnActivity
import com.ixtanex.kangarooread.buy_card.activity.CreateBuyBookOrderActivity
import com.ixtanex.kangarooread.buy_card.activity.ExpressDeliverySelfActivity
import com.ixtanex.kangarooread.buy_card.activity.PaymentResultActivity
import com.ixtanex.kangarooread.buy_card.activity.ConfirmReturnShippingInfoActivity
import com.ixtanex.kangarooread.buy_card.activity.InputCodeActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.MyAddressListActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.buy_card.activity.LogisticsInfoActivity
import com.ixtanex.kangarooread.order.activity.OrderDetailV2Activity
import com.ixtanex.kangarooread.order.activity.ShareJourneyActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.payment.PayAppLink
import com.ixtanex.kangarooread.wxapi.WXEntryActivity
import com.ixtanex.kangarooread.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The book bag's way: confirming the next bag, paying its deposit, returning it, the order detail,
 * a referrer code and a book's journey. */
@Config(application = BaseApplication::class)
class BagAndOrderTest : AppTest() {
    /**
     * A getter, so every access reads the current Robolectric application instead of holding one
     * from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // Every test here runs as user 7, with a contact phone on the account.
        BaseApplication.getInstance().setUser(UserBean().apply {
            id = 7; token = "tk-7"; accountVo.contactPhone = "13800000007"
        })
        // Puts PayAppLink back to its starting state before each test; the @After below does the
        // same once the test is over.
        PayAppLink.reset()
    }

    @After
    fun unpaid() = PayAppLink.reset()

    /**
     * Eight books with ids 1 to 8, titled 书1 to 书8, of which only book 2 is marked bought. The
     * return test counts the other 7, and the purchase test can choose only book 1.
     */
    private val books = (1..8).joinToString(",", "[", "]") { "{\"id\":$it,\"saleTitle\":\"书$it\",\"bought\":${it == 2}}" }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone's height: the bag's list sits above the page's summary rows
    fun confirmingTheNextBagGoesThroughALogisticsNoticeToTheConfirmedOrder() {
        backend.setData(Urls.GET_BAG_BOOK_LIST, books)
        // CONFIRM_INFO and DEPOSIT_HAS_PAID are URL templates, filled with the same 12 and 3 that
        // showConfirmBagActivity is given below. CHECK_LOGISTICS is keyed by 5, the id of the
        // default address. Its nextStep true lets the flow go on after the logistics notice.
        backend.setData(String.format(Urls.CONFIRM_INFO, 12), "{\"babyDes\":\"小米的书袋\",\"ageRange\":\"3-6\",\"saveMoney\":88}")
        backend.setData(Urls.GET_USER_DEFAULT_ADDRESS, "{\"id\":5,\"name\":\"Lily\",\"phone\":\"138\",\"address\":\"1 Road\"}")
        backend.setData(String.format(Urls.DEPOSIT_HAS_PAID, 3), "true")
        backend.setData(String.format(Urls.CHECK_LOGISTICS, 5), "{\"message\":\"偏远地区，发货稍慢\",\"nextStep\":true}")
        backend.setData(Urls.CONFIRM_BAG_ORDER, "true")
        IntentHelper.showConfirmBagActivity(app, 12, 2, 3)
        val bag = open(ConfirmBagV2Activity::class.java)
        waitShown(bag, "小米的书袋", "书1")
        bag.findViewById<View>(R.id.custom_button).performClick()
        dialogOk(bag.supportFragmentManager) // the bag must go back with the books
        val info = open(ConfirmReceiveInfoV2Activity::class.java)
        // By the time the receive-info screen is open, the stock check has already gone out with
        // order id 12.
        assertEquals(12, backend.getRequests(Urls.CHECK_ORDER_STOCK)[0].jsonBody().getIntValue("orderId"))
        // Waits for both the visible confirm button and the default-address request, so the button
        // is not tapped before an address has been fetched.
        waitUntil { info.findViewById<View>(R.id.btn).visibility == View.VISIBLE && backend.getRequests(Urls.GET_USER_DEFAULT_ADDRESS).isNotEmpty() }
        settle(100)
        // Accepts the protocol row before confirming, as the flow expects.
        info.findViewById<View>(R.id.ll_protocol).performClick()
        info.findViewById<View>(R.id.btn).performClick()
        dialogOk(info.supportFragmentManager) // the logistics notice, then the receiver
        dialogOk(info.supportFragmentManager)
        assertEquals(ConfirmBagSuccessActivity::class.java, open(ConfirmBagSuccessActivity::class.java).javaClass)
        // The confirmed order must carry bag order 12 and the default address id 5 served above.
        val sent = backend.getRequests(Urls.CONFIRM_BAG_ORDER).single().jsonBody()
        assertEquals(12, sent.getIntValue("bagOrderId"))
        assertEquals(5, sent.getIntValue("addressId"))
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun theNextBagShowsItsBoxAboveTheBooks() {
        backend.setData(Urls.GET_BAG_BOOK_LIST, books)
        // The box answer has an empty cover picture, so the check rests only on its title and
        // description showing above the book list.
        backend.setData(Urls.GET_BOOK_BOX, "{\"coverPicture\":\"\",\"saleTitle\":\"三月好书盒\",\"description\":\"8本精选绘本\"}")
        IntentHelper.showConfirmBagActivity(app, 12, 2, 3)
        val bag = open(ConfirmBagV2Activity::class.java)
        waitShown(bag, "三月好书盒", "8本精选绘本", "书1")
    }

    /**
     * Shared start of the deposit tests. It pays deposit order 31 through the WeChat choice in the
     * payment popup and returns the page once the WeChat pay callback activity is open. The
     * outcome then depends on the answer the calling test gave PayAppLink; a test that sets none
     * sees the cancelled toast.
     */
    private fun payDepositByWechat(): PayDepositActivity {
        backend.setData(Urls.DEPOSIT_PAY_WECHAT, "{\"appId\":\"wx1\",\"prepayId\":\"pp31\",\"sign\":\"s\"}")
        IntentHelper.showPayDepositActivity(app, 31, 2)
        val page = open(PayDepositActivity::class.java)
        page.findViewById<View>(R.id.official_deposit_pay_btn).performClick()
        // The deposit button opens a popup window rather than an activity, so the test waits for
        // it and taps inside its content view.
        waitUntil { shadowOf(app).latestPopupWindow != null }
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.rl_wechat).performClick()
        popup.findViewById<View>(R.id.tv_pay).performClick()
        // Waits until the payment request has been handed to PayAppLink, the point where the app
        // passes it to WeChat.
        waitUntil { PayAppLink.getSent().isNotEmpty() }
        // The prepay request carries order id 31, as passed to showPayDepositActivity.
        assertEquals(31, backend.getRequests(Urls.DEPOSIT_PAY_WECHAT)[0].jsonBody().getIntValue("orderId"))
        // The outcome toast is checked by the caller only after this WeChat pay callback activity
        // has opened.
        open(WXPayEntryActivity::class.java)
        return page
    }

    @Test
    fun aDepositPaidByWechatClosesTheDepositPage() {
        PayAppLink.setAnswer(PayAppLink.Answer.PAID)
        val page = payDepositByWechat()
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        // Allows up to 6000 ms for the page to finish after the success toast.
        waitUntil(6000) { page.isFinishing }
    }

    @Test
    fun aDepositLeftUnpaidKeepsTheDepositPage() {
        val page = payDepositByWechat()
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast())
        // Settling first gives any delayed close time to run, so the page being still open really
        // shows that the cancel kept it.
        settle()
        assertFalse(page.isFinishing)
    }

    @Test
    fun aDepositWaivedByWechatPayScoreClosesTheDepositPage() {
        // The score-pay answer is passed on to WeChat as a URL query. mpPackage becomes package,
        // and its = is percent-encoded, so a=b turns into a%3Db, as the assertion below shows.
        backend.setData(Urls.WX_SCORE_PAY, "{\"mch_id\":\"m1\",\"mpPackage\":\"a=b\",\"timestamp\":\"2\",\"nonce_str\":\"n\",\"sign_type\":\"HMAC\",\"sign\":\"x\"}")
        PayAppLink.setAnswer(PayAppLink.Answer.PAID)
        IntentHelper.showPayDepositActivity(app, 31, 2)
        val page = open(PayDepositActivity::class.java)
        page.findViewById<View>(R.id.wechat_deposit_pay_btn).performClick()
        waitUntil { PayAppLink.getSent().isNotEmpty() }
        assertEquals(31, backend.getRequests(Urls.WX_SCORE_PAY).single().jsonBody().getIntValue("orderId"))
        val req = PayAppLink.getSent()[0] as WXOpenBusinessView.Req
        assertEquals("mch_id=m1&package=a%3Db&timestamp=2&nonce_str=n&sign_type=HMAC&sign=x", req.query)
        // The WeChat entry activity finishes on opening, and the deposit page must then close
        // within 6000 ms.
        assertTrue(open(WXEntryActivity::class.java).isFinishing)
        waitUntil(6000) { page.isFinishing }
    }

    @Test
    fun returningABagBooksAPickupThroughALogisticsNotice() {
        // needReturnDevice false means the pickup must send includeDevice as false.
        backend.setData(Urls.GET_DEVICE_RETURN, "{\"needReturnDevice\":false}")
        backend.setData(Urls.GET_BAG_BOOK_LIST, books)
        backend.setData(Urls.GET_EXPRESS_INFO, "{\"expressList\":[{\"id\":1,\"name\":\"顺丰\"}]}")
        // The address entry carries province, city and county, which the shipping screen joins
        // with the street into one line.
        backend.setData(Urls.GET_USER_ADDRESS_LIST, "[{\"id\":5,\"name\":\"Lily\",\"phone\":\"138\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"county\":\"西湖区\",\"address\":\"1 Road\"}]")
        backend.setData(String.format(Urls.CHECK_LOGISTICS, 5), "{\"message\":\"偏远地区，取件稍慢\",\"nextStep\":true}")
        backend.setData(Urls.APPOINTMENT_FETCH, "{}")
        IntentHelper.showConfirmReturnActivity(app, 12)
        val screen = open(ConfirmReturnActivity::class.java)
        // Of the eight books, book 2 is already bought, so the button counts 7 items and book 2's
        // title is absent from the list.
        waitShown(screen, "共7件，下一步", "《书1》")
        assertFalse(visibleTexts(screen).contains("《书2》"))
        screen.findViewById<View>(R.id.tv_btn).performClick()
        val shipping = open(ConfirmReturnShippingInfoActivity::class.java)
        waitShown(shipping, "顺丰")
        shipping.findViewById<View>(R.id.tv_input_address).performClick()
        val addresses = open(MyAddressListActivity::class.java)
        waitShown(addresses, "Lily")
        val list = addresses.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { visibleTexts(it).any { t -> t.contains("Lily") } }.performClick()
        waitShown(shipping, "浙江省杭州市西湖区1 Road")
        shipping.findViewById<View>(R.id.rl_picker).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Searches the dialog's view tree depth first for the first TextView labelled with the
        // confirm text, because the picker's button is found by its label rather than by an id.
        fun find(v: View): View? = if (v is TextView && v.text == "确定") v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Accepts whatever pickup time the picker offers by default.
        find(picker.window!!.decorView)!!.performClick()
        shipping.findViewById<View>(R.id.tv_btn).performClick()
        // This and the next dialogOk must come in this order.
        dialogOk(shipping.supportFragmentManager) // the logistics notice, then the pickup itself
        dialogOk(shipping.supportFragmentManager)
        open(AppointmentSuccessActivity::class.java)
        val sent = backend.getRequests(Urls.APPOINTMENT_FETCH).single().jsonBody()
        // Bag 12, address 5 and express 1 all come from the earlier answers, and includeDevice
        // follows needReturnDevice false.
        assertEquals(listOf(12, 5, 1, false), listOf(sent.getIntValue("bagOrderId"), sent.getIntValue("addressId"), sent.getIntValue("expressId"), sent.getBoolean("includeDevice")))
        // The pickup time must be a date plus an hour, with minutes and seconds both zero. The
        // failure message shows the value that was actually sent.
        assertTrue(sent.getString("pickupTime"), sent.getString("pickupTime").matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:00:00")))
    }

    @Test
    fun aBagSentBackByTheMemberHimselfReachesTheBackendWithItsPhoto() {
        // money 10.00 is shown as a ¥10 subsidy after the province and city, as the waitShown
        // below expects.
        backend.setData(Urls.GET_SELF_ORDER_INFO, "{\"contactUserInfo\":\"仓库 0571\",\"contactAddress\":\"2 Road\",\"money\":\"10.00\",\"sendPro\":\"浙江省\",\"sendCity\":\"杭州市\"}")
        backend.setData(Urls.ADD_SELF_RETURN_NEW, "true")
        IntentHelper.showExpressDeliverySelfActivity(app, 12)
        val screen = open(ExpressDeliverySelfActivity::class.java)
        waitShown(screen, "浙江省杭州市可补贴¥10", "2 Road")
        // The info request names bag order 12.
        assertEquals(12, sent(backend.getRequests(Urls.GET_SELF_ORDER_INFO).single()).getIntValue("bagOrderId"))
        screen.findViewById<TextView>(R.id.tv_track_no).text = "SF100"
        screen.findViewById<TextView>(R.id.tv_alipay_account).text = "a@b.c"
        screen.findViewById<TextView>(R.id.tv_alipay_name).text = "Lily"
        screen.findViewById<View>(R.id.btn).performClick()
        assertEquals("请先完善自寄信息", ShadowToast.getTextOfLatestToast()) // no photo yet
        // Tapping the first photo slot starts an image picker for a result. The test answers it
        // directly with one JPEG path.
        screen.findViewById<View>(R.id.fl_first_img).performClick()
        // A 40 by 40 bitmap is written as a JPEG at quality 90 into the test's data folder, which
        // gives the upload a real file.
        val photo = File(dataDir, "p.jpg").apply { outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        // The chosen path goes back in a string list under the key result.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", arrayListOf(photo.absolutePath)))
        // The photo upload goes out as a PUT. Up to 15000 ms is allowed for it before the form is
        // submitted.
        waitUntil(15000) { backend.requests.any { it.method == "PUT" } }
        settle()
        screen.findViewById<View>(R.id.btn).performClick()
        waitUntil { screen.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        val sent = backend.getRequests(Urls.ADD_SELF_RETURN_NEW).single().jsonBody()
        assertEquals(listOf<Any>(12, "SF100", "a@b.c", "Lily"), listOf(sent.getIntValue("bagOrderId"), sent.getString("trackingNo"), sent.getString("alipayId"), sent.getString("alipayName")))
        // The stored picture list must point under the selfreturnorder resource path that the
        // upload used. The failure message shows the list that was sent.
        assertTrue(sent.getString("picList"), sent.getString("picList").contains("resource/selfreturnorder/"))
    }

    @Test
    fun aPhotoThatFailsToUploadIsNotSentForTheSelfReturn() {
        backend.setData(Urls.GET_SELF_ORDER_INFO, "{\"contactUserInfo\":\"仓库 0571\",\"contactAddress\":\"2 Road\",\"money\":\"10.00\",\"sendPro\":\"浙江省\",\"sendCity\":\"杭州市\"}")
        backend.setData(Urls.ADD_SELF_RETURN_NEW, "true")
        // The upload URL template answers 403 with an empty body, so the photo upload fails.
        backend.setResponse("%s/resource/selfreturnorder/%s/%s", 403, "")
        IntentHelper.showExpressDeliverySelfActivity(app, 12)
        val screen = open(ExpressDeliverySelfActivity::class.java)
        waitShown(screen, "2 Road")
        screen.findViewById<TextView>(R.id.tv_track_no).text = "SF100"
        screen.findViewById<TextView>(R.id.tv_alipay_account).text = "a@b.c"
        screen.findViewById<TextView>(R.id.tv_alipay_name).text = "Lily"
        screen.findViewById<View>(R.id.fl_first_img).performClick()
        val photo = File(dataDir, "p.jpg").apply { outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", arrayListOf(photo.absolutePath)))
        // Waits for the upload-failure toast. The form then still lacks a photo, so submitting
        // shows the incomplete-info toast and sends no self-return.
        waitUntil(15000) { ShadowToast.getTextOfLatestToast() == "图片上传失败" }
        screen.findViewById<View>(R.id.btn).performClick()
        settle()
        assertEquals("请先完善自寄信息", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.getRequests(Urls.ADD_SELF_RETURN_NEW).isEmpty())
    }

    @Test
    fun aBagsHistoryShowsTheRowsItHasAndOpensItsLogistics() {
        // With this answer the history must show the send, self-return and quality rows and hide
        // the damage report row.
        backend.setData(Urls.GET_BAG_ORDER_INFO, "{\"orderCode\":\"BO12\",\"logisticNo\":\"JD8\",\"damageId\":3}")
        // GET_SHIPPING_INFO is keyed by BO12, the order code from the bag answer, so it can be
        // fetched only after that answer has been read.
        backend.setData(String.format(Urls.GET_SHIPPING_INFO, "BO12"), "{\"forwardShippingInfo\":{\"expressNo\":\"YT1\"}}")
        IntentHelper.showBagOrderHistoryActivity(app, 12)
        val screen = open(BagOrderHistoryActivity::class.java)
        waitUntil { !visibleTexts(screen).contains("return back info") } // the layout shows every row until the data is in
        assertTrue(visibleTexts(screen).containsAll(listOf("send goods info", "return back self info", "quality")))
        assertFalse(visibleTexts(screen).contains("report damage info"))
        assertEquals(12, sent(backend.getRequests(Urls.GET_BAG_ORDER_INFO).single()).getIntValue("bagOrderId"))
        screen.findViewById<View>(R.id.rl_send_goods_info).performClick()
        // Tapping the send row starts LogisticsInfoActivity with TYPE 2 and the forward express
        // number YT1, not the bag's own logistic number.
        val shown = shadowOf(app).nextStartedActivity
        assertEquals(LogisticsInfoActivity::class.java.name, shown.component!!.className)
        assertEquals(listOf<Any?>(2, "YT1"), listOf(shown.getIntExtra("TYPE", 0), shown.getStringExtra("code")))
    }

    @Test
    fun booksBoughtFromTheBagArePaidByWechatAndEndInThePaymentResult() {
        // Book 2 is already bought, so choosing all selects only book 1, as the bookIdList of [1]
        // below shows.
        backend.setData(Urls.GET_BAG_ORDER_INFO, "{\"bookVos\":[{\"id\":1,\"saleTitle\":\"书1\",\"type\":1},{\"id\":2,\"saleTitle\":\"书2\",\"type\":1,\"bought\":true}]}")
        backend.setData(Urls.CONFIRM_PURCHASE_ORDER, "{\"payAmount\":\"30\",\"bookList\":[{\"id\":1,\"saleTitle\":\"书1\"}]}")
        // free false keeps the order on the payment path, and order id 70 is what the WeChat pay
        // request must name.
        backend.setData(Urls.CARD_ORDER_PURCHASE_CREATE, "{\"orderId\":70,\"orderType\":\"5\",\"free\":false}")
        backend.setData(Urls.PURCHASE_ORDER_PAY_WECHAT, "{\"appId\":\"wx1\",\"prepayId\":\"pp70\",\"sign\":\"s\"}")
        PayAppLink.setAnswer(PayAppLink.Answer.PAID)
        IntentHelper.showBuyBookActivity(app, 12)
        val bag = open(BuyBookActivity::class.java)
        waitUntil { backend.getRequests(Urls.GET_BAG_ORDER_INFO).isNotEmpty() }
        settle()
        bag.findViewById<View>(R.id.ll_all_choose).performClick()
        bag.findViewById<View>(R.id.tv_purchase).performClick()
        val order = open(CreateBuyBookOrderActivity::class.java)
        // payAmount 30 from the confirmation answer appears on the pay button.
        waitShown(order, "¥30立即支付")
        order.findViewById<View>(R.id.tv_btn).performClick()
        waitUntil { shadowOf(app).latestPopupWindow != null }
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.rl_wechat).performClick()
        popup.findViewById<View>(R.id.tv_pay).performClick()
        waitUntil { PayAppLink.getSent().isNotEmpty() }
        // The created order names bag 12 and only book 1.
        val created = backend.getRequests(Urls.CARD_ORDER_PURCHASE_CREATE)[0].jsonBody()
        assertEquals(12, created.getIntValue("bagOrderId"))
        assertEquals(listOf(1), created.getJSONArray("bookIdList").toJavaList(Int::class.javaObjectType))
        assertEquals(70, backend.getRequests(Urls.PURCHASE_ORDER_PAY_WECHAT)[0].jsonBody().getIntValue("orderId"))
        open(WXPayEntryActivity::class.java)
        // After the WeChat callback, the flow must land on the payment result screen.
        open(PaymentResultActivity::class.java)
    }

    @Test
    fun anUnpaidCardOrderIsShownAndCancelled() {
        // ORDER_DETAIL is a template keyed by the order id, here 41.
        backend.setData(String.format(Urls.ORDER_DETAIL, 41), "{\"statusLabel\":\"待付款\",\"orderCode\":\"NO41\",\"showPay\":true,\"payAmount\":199}")
        backend.setData(Urls.ORDER_CANCEL, "true")
        // Type 1 reads ORDER_DETAIL, while type 5 in the Alipay test reads PURCHASE_ORDER_DETAIL.
        IntentHelper.showOrderDetailActivity(app, 1, 41, false)
        val detail = open(OrderDetailV2Activity::class.java)
        waitUntil { visibleTexts(detail).contains("订单号：NO41") }
        assertTrue(visibleTexts(detail).contains("待付款"))
        detail.findViewById<View>(R.id.tv_cancel).performClick()
        waitUntil { detail.isFinishing }
        assertEquals(41, backend.getRequests(Urls.ORDER_CANCEL).single().jsonBody().getIntValue("orderId"))
    }

    @Test
    fun aFreeOrderPaidDuringItsCountdownIsNotCancelled() {
        // payAmount 0 with 600 seconds left on the countdown. Paying takes the free path, and the
        // countdown must not cancel the order afterwards.
        backend.setData(String.format(Urls.ORDER_DETAIL, 43), "{\"statusLabel\":\"待付款\",\"orderCode\":\"NO43\",\"showPay\":true,\"payAmount\":0,\"cancelLeftSeconds\":600}")
        backend.setData(Urls.CARD_ORDER_PAY_FREE, "true")
        backend.setData(Urls.ORDER_CANCEL, "true")
        IntentHelper.showOrderDetailActivity(app, 1, 43, false)
        val detail = open(OrderDetailV2Activity::class.java)
        waitShown(detail, "订单号：NO43")
        // The detail answer is swapped before the tap, so the reload after paying shows the order
        // paid with no time left.
        backend.setData(String.format(Urls.ORDER_DETAIL, 43), "{\"statusLabel\":\"已支付\",\"orderCode\":\"NO43\",\"cancelLeftSeconds\":0}")
        detail.findViewById<View>(R.id.tv_pay).performClick()
        waitShown(detail, "已支付")
        // Gives any cancel request 2500 ms to go out; none may be sent.
        settle(2500)
        assertEquals(listOf<Any>(), backend.getRequests(Urls.ORDER_CANCEL))
    }

    @Test
    fun aBookOrderThatAlipayFailsToPayStaysUnpaid() {
        backend.setData(String.format(Urls.PURCHASE_ORDER_DETAIL, 42), "{\"statusLabel\":\"待付款\",\"orderCode\":\"NO42\",\"showPay\":true,\"payAmount\":30}")
        backend.setData(Urls.PURCHASE_ORDER_PAY_ALIPAY, "{\"orderInfo\":\"app_id=1&order=42\"}")
        // PayAppLink answers failed, so the page must show the failure toast, start no activity
        // and stay open.
        PayAppLink.setAnswer(PayAppLink.Answer.FAILED)
        IntentHelper.showOrderDetailActivity(app, 5, 42, false)
        val detail = open(OrderDetailV2Activity::class.java)
        waitShown(detail, "订单号：NO42")
        detail.findViewById<View>(R.id.tv_pay).performClick()
        waitUntil { shadowOf(app).latestPopupWindow != null }
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.rl_alipay).performClick()
        popup.findViewById<View>(R.id.tv_pay).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败" }
        // Only the orderInfo string from the backend is handed to the payment app.
        assertEquals(listOf<Any>("app_id=1&order=42"), PayAppLink.getSent())
        assertEquals(42, backend.getRequests(Urls.PURCHASE_ORDER_PAY_ALIPAY).single().jsonBody().getIntValue("orderId"))
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertFalse(detail.isFinishing)
    }

    @Test
    fun anActivityOrderOpenedForItsQrCodeShowsTheContactCode() {
        // quantity 1 is shown as X 1, and the title must appear in the QR popup.
        backend.setData(Urls.ACTIVITY_ORDER_DETAIL, "{\"title\":\"绘本沙龙\",\"qrCode\":\"http://127.0.0.1:9/qr/77.png\",\"activityType\":3,\"amount\":20,\"payAmount\":20,\"quantity\":1}")
        // 28 is the order type and 77 the order id, and both go out as query parameters of the
        // detail request.
        IntentHelper.showOrderDetailActivityAndShowQrcode(app, 28, 77)
        val detail = open(OrderDetailV2Activity::class.java)
        waitShown(detail, "查看活动联系方式", "X 1")
        val query = backend.getRequests(Urls.ACTIVITY_ORDER_DETAIL).single().query
        assertTrue(query, query.contains("orderId=77") && query.contains("type=28"))
        // The QR popup opens without any tap, because the detail was launched to show the QR code.
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        assertTrue(visibleTexts(shadowOf(app).latestPopupWindow.contentView).contains("绘本沙龙"))
    }

    @Test
    fun aReferrerCodeIsCheckedShownAndBound() {
        // CHECK_REFER_CODE and BIND_REFER are templates keyed by the typed code, K123.
        backend.setData(String.format(Urls.CHECK_REFER_CODE, "K123"), "{\"name\":\"Amy\",\"phone\":\"13900000000\",\"useInvitationCode\":false}")
        backend.setData(String.format(Urls.BIND_REFER, "K123"), "true")
        IntentHelper.showInputCodeActivity(app)
        val screen = open(InputCodeActivity::class.java)
        screen.findViewById<EditText>(R.id.input).setText("K123")
        screen.findViewById<View>(R.id.btn).performClick()
        // Before binding, the confirm dialog shows the referrer's name and phone on two lines.
        assertTrue(visibleTexts(commonDialog(screen.supportFragmentManager).window!!.decorView).contains("邀请人：Amy\n手机号：13900000000"))
        // Accepting the dialog binds the code once and closes the screen.
        dialogOk(screen.supportFragmentManager)
        waitUntil { screen.isFinishing }
        assertEquals(1, backend.getRequests(String.format(Urls.BIND_REFER, "K123")).size)
    }

    @Test
    fun aBooksJourneyShowsWhereItHasBeen() {
        // usedTime 6 is shown as 6, and each journey entry shows its city in a line of its own.
        backend.setData(Urls.BOOK_JOURNEY, "{\"title\":\"小熊\",\"usedTime\":6,\"lastInspectionStaff\":\"王\",\"lastInspectionLevel\":3,"
                + "\"journeyList\":[{\"time\":\"2024-01-02\",\"city\":\"宁波市\"},{\"time\":\"2023-12-01\",\"city\":\"杭州市\"}]}")
        // 8, 12 and RF8 are the book id, bag order id and rfid that the journey request must send.
        IntentHelper.showShareJourneyActivity(app, 8, 12, "RF8")
        val screen = open(ShareJourneyActivity::class.java)
        waitShown(screen, "去过「宁波市」的小朋友家")
        assertTrue(visibleTexts(screen).containsAll(listOf("小熊", "6", "质检员：王", "去过「杭州市」的小朋友家")))
        val sent = backend.getRequests(Urls.BOOK_JOURNEY).single().jsonBody()
        assertEquals(listOf(8, 12, "RF8"), listOf(sent.getIntValue("bookId"), sent.getIntValue("bagOrderId"), sent.getString("rfid")))
    }
}
