/*
 * Covers card, bag and upgrade screens under Robolectric. It tests transferring cards to a team
 * member, buying a free batch, clamping an oversized count and binding scanned physical cards. It
 * also covers a bag's detail, the new-service offer, the reader-leader path from pitch and exam
 * through the real-name, protocol and sign-up steps to the certificate, exchange codes, and a
 * Flutter page's QR preview. Tests prime backend answers by URL, launch through IntentHelper, and
 * then assert on visible texts, started intents and recorded request bodies. The multi-step
 * upgrade tests drive an activity's lifecycle by hand with Robolectric controllers, swapping the
 * status answer between steps so that each resume sees the next state.
 */
package com.ixtanex.kangarooread.pay

import android.Manifest
import android.hardware.Camera
import android.os.Looper
import java.time.Duration
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ixtanex.kangarooread.ImagePreviewActivity
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.SuperiorFlutterActivity
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.buy_card.activity.BagDetailV2Activity
import com.ixtanex.kangarooread.buy_card.activity.CardManagerV2Activity
import com.ixtanex.kangarooread.buy_card.activity.CardShopV2Activity
import com.ixtanex.kangarooread.buy_card.activity.CreateMultiCardOrderActivity
import com.ixtanex.kangarooread.buy_card.activity.CreateOrderActivity
import com.ixtanex.kangarooread.buy_card.activity.UseExchangeCodeActivity
import com.ixtanex.kangarooread.get_campain.activity.CreateGetOrderActivity
import com.ixtanex.kangarooread.buy_card.activity.PaymentResultActivity
import com.ixtanex.kangarooread.buy_card.activity.InputCodeActivity
import com.ixtanex.kangarooread.buy_card.activity.LogisticsInfoActivity
import com.ixtanex.kangarooread.buy_card.activity.ScanEntityCardActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.payment.activity.UpgradeNewServiceActivity
import com.ixtanex.kangarooread.scan_qrcode.CaptureActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.upgrade.activity.BecomeLeaderV2Activity
import com.ixtanex.kangarooread.upgrade.activity.CreateLeaderOrderActivity
import com.ixtanex.kangarooread.upgrade.activity.LeaderOrderCompleteActivity
import com.ixtanex.kangarooread.upgrade.activity.FinishUpgradeActivity
import com.ixtanex.kangarooread.upgrade.activity.SignUpgradeProtocolActivity
import com.ixtanex.kangarooread.upgrade.activity.StartAnswerQuestionActivity
import com.ixtanex.kangarooread.upgrade.activity.UpgradeExamActivity
import com.ixtanex.kangarooread.upgrade.activity.UpgradeStep2Activity
import com.ixtanex.kangarooread.upgrade.activity.UpgradeStep3Activity
import com.ixtanex.kangarooread.upgrade.activity.UpgradeStep4Activity
import com.ixtanex.kangarooread.BridgeWebViewActivity
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.MethodChannelName
import com.ixtanex.kangarooread.utils.payment.PayAppLink
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.ixtanex.kangarooread.wxapi.WXPayEntryActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Cards (transfer, physical cards), the bag detail, the new-service offer, becoming a reader-leader
 * and the Superior page. */
@Config(application = BaseApplication::class)
class CardsAndUpgradesTest : AppTest() {
    /**
     * A getter, so every access reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // User 7's contact phone ends in 0007, and step 4's hint quotes those last four digits.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7"; accountVo.contactPhone = "13800000007" })
        PayAppLink.reset()
    }

    @After
    fun unpaid() = PayAppLink.reset()

    @Test
    fun cardsAreTransferredToATeamMemberAfterConfirming() {
        // Card 4 has no stock, so only card 3 is listed and can be transferred.
        backend.setData(Urls.CARD_STOCK_LIST, "[{\"cardId\":3,\"name\":\"年卡\",\"availableQuantity\":5,\"validForTransferTeam\":true,\"type\":1},"
                + "{\"cardId\":4,\"name\":\"空卡\",\"availableQuantity\":0,\"type\":1}]")
        // The lookup for the typed phone answers with member 9, who is not a tutor.
        backend.setData(Urls.CONFIRM_USER_DETAIL_V2, "{\"phone\":\"13900000009\",\"nickname\":\"Tom\",\"userId\":9,\"tutor\":false}")
        backend.setData(Urls.BATCH_TRANSFER_CARD, "{\"id\":0}")
        IntentHelper.showCardManagerActivity(app)
        val screen = open(CardManagerV2Activity::class.java)
        waitUntil { visibleTexts(screen).contains("年卡") }
        assertFalse(visibleTexts(screen).contains("空卡"))
        screen.findViewById<View>(R.id.tv_transfer_card).performClick()
        waitUntil { shadowOf(app).latestPopupWindow != null }
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<EditText>(R.id.et_phone).setText("13900000009")
        popup.findViewById<EditText>(R.id.et_count).setText("2")
        popup.findViewById<View>(R.id.tv_ok).performClick()
        // The confirm dialog belongs to the screen's first fragment, so it is found through that
        // fragment's child manager, not through the activity's.
        val bag = screen.supportFragmentManager.fragments[0]
        dialogOk(bag.childFragmentManager)
        waitUntil { backend.getRequests(Urls.BATCH_TRANSFER_CARD).isNotEmpty() }
        val sent = backend.getRequests(Urls.BATCH_TRANSFER_CARD)[0].jsonBody()
        // The count typed as 2 goes out as the string 2, while cardId stays a number.
        assertEquals(listOf(3, "13900000009", "2"), listOf(sent.getIntValue("cardId"), sent.getString("toUserPhone"), sent.getString("quantity")))
        // After the transfer, a dialog is looked up on the activity's own fragment manager.
        commonDialog(screen.supportFragmentManager)
    }

    @Test
    fun aFreeBatchFromTheCardShopEndsInThePaymentResult() {
        // One activity with one stage of 10 cards for 390. Its ids 11 and 21 and the specification
        // 10 are what the batch order must send.
        backend.setData(Urls.GET_ACTIVITY_LIST, "[{\"id\":11,\"name\":\"春季活动\",\"cardVo\":{\"type\":1},\"stages\":[{\"id\":21,\"specification\":10,\"totalPrice\":390}]}]")
        // payAmount 0 here and free true on the created order take the flow straight to the
        // payment result, with no payment popup.
        backend.setData(Urls.TO_BATCH_BUY, "{\"cardName\":\"年卡\",\"promotionPrice\":\"39\",\"quantity\":10,\"payAmount\":\"0\",\"totalAmount\":\"390\"}")
        backend.setData(Urls.CARD_ORDER_BATCH_CREATE, "{\"orderId\":60,\"orderType\":\"1\",\"free\":true}")
        IntentHelper.showCardShopActivity(app)
        val shop = open(CardShopV2Activity::class.java)
        waitUntil { shop.findViewById<View>(R.id.btn_buy_normal_card) != null }
        shop.findViewById<View>(R.id.btn_buy_normal_card).performClick()
        val order = open(CreateMultiCardOrderActivity::class.java)
        waitUntil { visibleTexts(order).contains("年卡") }
        // promotionPrice 39 and quantity 10 are shown as ¥39X and 10张.
        assertTrue(visibleTexts(order).containsAll(listOf("¥39X", "10张")))
        order.findViewById<View>(R.id.btn).performClick()
        waitUntil { backend.getRequests(Urls.CARD_ORDER_BATCH_CREATE).isNotEmpty() }
        val sent = backend.getRequests(Urls.CARD_ORDER_BATCH_CREATE)[0].jsonBody()
        assertEquals(listOf(11, 21, 10), listOf(sent.getIntValue("activityId"), sent.getIntValue("stageId"), sent.getIntValue("quantity")))
        open(PaymentResultActivity::class.java)
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCountWithTooManyDigitsStopsAtTheCardLimit() {
        // buyType 2 with allowLimit 50 gives the shop a count field capped at 50.
        backend.setData(Urls.GET_ACTIVITY_LIST, "[{\"id\":11,\"name\":\"春季活动\",\"buyType\":2,\"allowLimit\":50,\"cardVo\":{\"type\":1}," +
                "\"stages\":[{\"id\":21,\"specification\":10,\"totalPrice\":39}]}]")
        IntentHelper.showCardShopActivity(app)
        val shop = open(CardShopV2Activity::class.java)
        waitUntil { shop.findViewById<View>(R.id.et_count) != null }
        val count = shop.findViewById<EditText>(R.id.et_count)
        // 12345678901 is larger than the largest Int, 2147483647, so the count cannot be parsed as
        // an Int, yet the field must end at the limit of 50.
        count.setText("12345678901")
        // Idles the main looper so that any posted correction has run before the field is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("50", count.text.toString())
    }

    @Test
    fun scanningAPhysicalCardFillsItsSlotAndBindsIt() {
        // Grants the camera permission so the capture screen can open its camera without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        backend.setData(Urls.BIND_PHYSICAL_CARD, "true")
        IntentHelper.showScanEntityCardActivity(app, 1, 55)
        val screen = open(ScanEntityCardActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Taps commit on the first slot, which starts scanning for it.
        list.getChildAt(0).findViewById<View>(R.id.tv_commit).performClick()
        scanCardAndCommit(screen)
        val sent = backend.getRequests(Urls.BIND_PHYSICAL_CARD)[0].jsonBody()
        assertEquals(55, sent.getIntValue("orderId"))
        // The scanned text CARD-001 must be the single activation code sent with order 55.
        assertEquals(listOf("CARD-001"), sent.getJSONArray("activeCodeList").toJavaList(String::class.java))
        waitUntil { screen.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPhysicalCardTheBackendDoesNotBindKeepsTheScreenOpen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A bind answer of false must keep the screen open and show no success toast.
        backend.setData(Urls.BIND_PHYSICAL_CARD, "false")
        IntentHelper.showScanEntityCardActivity(app, 1, 55)
        val screen = open(ScanEntityCardActivity::class.java)
        screen.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).findViewById<View>(R.id.tv_commit).performClick()
        scanCardAndCommit(screen)
        settle()
        assertFalse(screen.isFinishing)
        assertNotEquals("绑定成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theBagDetailShowsItsStateTracksTheParcelAndConfirmsReceipt() {
        // The order code B12 keys the shipping info request. Its forward express number, SF1, is
        // then queried for tracking.
        backend.setData(Urls.GET_BAG_ORDER_INFO, "{\"orderCode\":\"B12\",\"sequence\":2,\"statusStr\":\"配送中\",\"bookVos\":[{\"id\":1,\"saleTitle\":\"书1\",\"type\":1}]}")
        backend.setData(String.format(Urls.GET_SHIPPING_INFO, "B12"), "{\"forwardShippingInfo\":{\"expressNo\":\"SF1\"},\"reverseShippingInfo\":{}}")
        backend.setData(Urls.RECEIVE_BAG, "true")
        IntentHelper.showBagDetailActivity(app, 12, 2)
        val screen = open(BagDetailV2Activity::class.java)
        waitUntil { visibleTexts(screen).contains("配送中") && backend.getRequests(Urls.QUERY_EXPRESS).isNotEmpty() }
        // The express query sends the forward number as a query parameter.
        assertTrue(backend.getRequests(Urls.QUERY_EXPRESS)[0].query.contains("expressNo=SF1"))
        screen.findViewById<View>(R.id.rl_logistics).performClick()
        val track = shadowOf(app).nextStartedActivity
        assertEquals(LogisticsInfoActivity::class.java.name, track.component!!.className)
        assertEquals("SF1", track.getStringExtra("code"))
        // Confirming receipt asks first. After the dialog, the receive request carries bag order
        // 12 in its query.
        screen.findViewById<View>(R.id.tv_confirm_receive_btn).performClick()
        dialogOk(screen.supportFragmentManager)
        waitUntil { backend.getRequests(Urls.RECEIVE_BAG).isNotEmpty() }
        assertTrue(backend.getRequests(Urls.RECEIVE_BAG)[0].query.contains("bagOrderId=12"))
    }

    @Test
    fun theNewServiceOfferShowsItsRightsAndSendsANonReaderToTheCodePage() {
        // The rights are shown joined by a newline in a single text, as the assertion below
        // expects.
        backend.setData(Urls.UPGRADE_NEW_SERVICE_DETAIL, "{\"title\":\"新签服务\",\"subTitle\":\"全年绘本\",\"rights\":[\"每月两袋\",\"免押金\"],"
                + "\"chargingRules\":[\"按年收费\"],\"allowSubscription\":true}")
        // CHECK_READER false sends the tap to the code page with SOURCE set to checkReader.
        backend.setData(Urls.CHECK_READER, "false")
        IntentHelper.showUpgradeNewServiceActivity(app)
        val screen = open(UpgradeNewServiceActivity::class.java)
        waitUntil { visibleTexts(screen).contains("新签服务") }
        assertTrue(visibleTexts(screen).contains("每月两袋\n免押金"))
        screen.findViewById<View>(R.id.btn).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(InputCodeActivity::class.java.name, next.component!!.className)
        assertEquals("checkReader", next.getStringExtra("SOURCE"))
    }

    @Test
    fun becomingAReaderLeaderOrdersThePaidAnnualFeeAndEndsComplete() {
        // READER_INTRODUCTION is a template keyed by 3. annualFeeId 4 and referUserId 8 from this
        // answer are what the created order must send.
        backend.setData(String.format(Urls.READER_INTRODUCTION, "3"), "{\"annualFeeId\":4,\"amount\":99,\"standards\":true,\"referUserId\":8,\"phone\":\"13912345678\"}")
        backend.setData(Urls.PRE_ORDER_V2, "{\"title\":\"领读者年费\",\"annualFeePrice\":99,\"totalPrice\":99}")
        backend.setData(Urls.CREATE_ORDER_ANNUAL_FEE, "{\"orderId\":90,\"orderType\":\"31\",\"free\":false}")
        backend.setData(Urls.WECHAT_ANNUAL_PAY, "{\"appId\":\"wx1\",\"prepayId\":\"pp90\",\"sign\":\"s\"}")
        PayAppLink.setAnswer(PayAppLink.Answer.PAID)
        IntentHelper.showBecomeLeaderActivity(app)
        val pitch = open(BecomeLeaderV2Activity::class.java)
        // Searches the whole window's decor view, not only the content view, for a price label
        // that contains the amount.
        waitUntil { visibleTexts(pitch.window.decorView).any { it.contains("¥99  立即开通") } }
        pitch.findViewById<View>(R.id.tv_pay).performClick()
        val order = open(CreateLeaderOrderActivity::class.java)
        waitUntil { visibleTexts(order).contains("¥99立即支付") }
        order.findViewById<View>(R.id.btn).performClick()
        waitUntil { shadowOf(app).latestPopupWindow != null }
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.rl_wechat).performClick()
        popup.findViewById<View>(R.id.tv_pay).performClick()
        waitUntil { PayAppLink.getSent().isNotEmpty() }
        val created = backend.getRequests(Urls.CREATE_ORDER_ANNUAL_FEE)[0].jsonBody()
        assertEquals(listOf(4, 8), listOf(created.getIntValue("annualFeeId"), created.getIntValue("referUserId")))
        // After the WeChat callback and the complete screen, both the order page and the pitch
        // page must be finishing.
        open(WXPayEntryActivity::class.java)
        open(LeaderOrderCompleteActivity::class.java)
        assertTrue(order.isFinishing)
        assertTrue(pitch.isFinishing)
    }

    @Test
    fun theReaderLeaderTestTakesOnlyTheRightAnswerAndGoesOnToStep2() {
        // A single question marked over, with one wrong answer and one right answer.
        backend.setData(Urls.GET_USER_NEXT_QUESTION, "{\"title\":\"共读多久合适？\",\"no\":1,\"questionNumber\":1,\"over\":true,"
                + "\"result\":[{\"id\":1,\"desc\":\"两小时\",\"correct\":false},{\"id\":2,\"desc\":\"二十分钟\",\"correct\":true}]}")
        backend.setData(Urls.COMMIT_QUESTION_RESULT, "true")
        IntentHelper.showStartAnswerQuestionActivity(app, "3", false)
        open(StartAnswerQuestionActivity::class.java).findViewById<View>(R.id.btn).performClick()
        val exam = open(UpgradeExamActivity::class.java)
        waitShown(exam, "二十分钟")
        assertTrue(visibleTexts(exam).containsAll(listOf("1 / 1", "共读多久合适？", "两小时")))
        val rows = exam.findViewById<RecyclerView>(R.id.rv)
        // Taps the wrong answer and idles 600 ms; no result may be sent for it.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(backend.getRequests(Urls.COMMIT_QUESTION_RESULT).isEmpty())
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Each poll also advances the main looper by 100 ms, so delayed work after the right
        // answer can run before the next check.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(UpgradeStep2Activity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(1, backend.getRequests(Urls.COMMIT_QUESTION_RESULT).size)
        assertTrue(exam.isFinishing)
    }

    @Test
    fun realNameOpensTheCheckPageAndMovesOnOnceTheServerHasIt() {
        // Status 3 keeps step 2 open. After the web check the answer becomes 4, which moves on to
        // step 3 on resume.
        backend.setData(Urls.GET_USER_UPDATE_INFO, "{\"status\":3}")
        // The check page URL comes back as a JSON string, hence the extra quotes.
        backend.setData(Urls.START_AUTH_CHECK, "\"http://127.0.0.1:9/auth/7\"")
        IntentHelper.showUpgradeStep2Activity(app)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // The controller is built from the intent the helper started, so the test can drive its
        // lifecycle by hand further down.
        val step = Robolectric.buildActivity(UpgradeStep2Activity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitUntil { backend.getRequests(Urls.GET_USER_UPDATE_INFO).isNotEmpty() }
        settle()
        assertFalse(step.get().isFinishing)
        step.get().findViewById<View>(R.id.btn).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val page = shadowOf(app).nextStartedActivity
        assertEquals(BridgeWebViewActivity::class.java.name, page.component!!.className)
        assertEquals("http://127.0.0.1:9/auth/7", page.getStringExtra("web_url"))
        backend.setData(Urls.GET_USER_UPDATE_INFO, "{\"status\":4}")
        // Pausing, stopping and restarting through to resume acts as the return from the web page,
        // so the step reads the status again.
        step.pause().stop().restart().start().resume()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(UpgradeStep3Activity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(step.get().isFinishing)
    }

    @Test
    fun theLeaderProtocolCanBeSignedOnlyAfterItsTenSecondsAndEndsInTheResult() {
        backend.setData(Urls.GET_UPDATE_PROTOCOL, "\"http://127.0.0.1:9/protocol/leader\"")
        backend.setData(Urls.UPDATE_PROTOCOL, "true")
        IntentHelper.showSignUpgradeProtocolActivity(app, "3")
        val sign = open(SignUpgradeProtocolActivity::class.java)
        val btn = sign.findViewById<View>(R.id.btn)
        // While disabled, the button's label counts down, starting from 9S.
        waitShown(sign, "我已阅读，同意协议(9S)")
        assertFalse(btn.isEnabled)
        // Advancing the looper ten seconds ends the countdown, which enables the button and drops
        // the seconds from its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(btn.isEnabled)
        assertTrue(visibleTexts(sign).contains("我已阅读，同意协议"))
        btn.performClick()
        waitUntil { sign.isFinishing }
        assertEquals(1, backend.getRequests(Urls.UPDATE_PROTOCOL).size)
        assertEquals(FinishUpgradeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun afterSigningALeaderBindsWeComAndGetsTheCertificate() {
        // Status 4 keeps step 3, status 5 moves on to step 4, and status 7 lets step 4 go on to
        // the result. Each status is swapped in before the action that reads it.
        backend.setData(Urls.GET_USER_UPDATE_INFO, "{\"status\":4}")
        backend.setData(Urls.EXIT_SIGN, "\"http://127.0.0.1:9/sign/7\"")
        backend.setData(Urls.HAS_GIVING_STORY_CAMP, "{\"showMsg\":true,\"content\":\"送您一期故事营\"}")
        // The certificate shows the name, rank number, team and title from this answer.
        backend.setData(Urls.GET_OVER_UPDATE_INFO, "{\"realName\":\"王丽\",\"toRole\":2,\"no\":12,\"teamTitle\":\"阅读团\",\"userTitle\":\"领读者\",\"upgradeTime\":1700000000000}")
        IntentHelper.showUpgradeStep3Activity(app)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val step3 = Robolectric.buildActivity(UpgradeStep3Activity::class.java, shadowOf(app).nextStartedActivity).setup()
        waitUntil { backend.getRequests(Urls.GET_USER_UPDATE_INFO).isNotEmpty() }
        settle()
        step3.get().findViewById<View>(R.id.btn).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("http://127.0.0.1:9/sign/7", shadowOf(app).nextStartedActivity.getStringExtra("web_url"))
        backend.setData(Urls.GET_USER_UPDATE_INFO, "{\"status\":5}")
        // The lifecycle round trip makes step 3 read status 5 and hand over to step 4.
        step3.pause().stop().restart().start().resume()
        val step4 = open(UpgradeStep4Activity::class.java)
        assertTrue(step3.get().isFinishing)
        waitShown(step4, "送您一期故事营")
        assertTrue(visibleTexts(step4).any { it.startsWith("请用您尾号0007手机号") })
        step4.findViewById<View>(R.id.btn).performClick() // not yet in WeCom
        // At status 5 the check shows this dialog, which is dismissed before the status becomes 7.
        val notInWeCom = commonDialog(step4.supportFragmentManager)
        assertTrue(visibleTexts(notInWeCom.window!!.decorView).contains("未检测到当前手机号登录企业微信并加入好奇说。"))
        notInWeCom.dismiss()
        backend.setData(Urls.GET_USER_UPDATE_INFO, "{\"status\":7}")
        step4.findViewById<View>(R.id.btn).performClick()
        val result = open(FinishUpgradeActivity::class.java)
        assertTrue(step4.isFinishing)
        waitShown(result, "王丽", "成为好奇说第", "12", "阅读团", "领读者")
        // The certificate image must end up as a BitmapDrawable.
        assertTrue(result.findViewById<AppCompatImageView>(R.id.img).drawable is BitmapDrawable)
        // The result info must be fetched only once.
        assertEquals(1, backend.getRequests(Urls.GET_OVER_UPDATE_INFO).size)
    }

    @Test
    fun anExchangeCodeForACampConfirmsItsTitleAndOneForACardGoesToTheCardOrder() {
        // The same validate template answers differently per code: the camp code with a campaign
        // and a course type, the card code with a card id.
        backend.setData(String.format(Urls.VALIDATE_EXCHANGE_CODE, "CAMP1"), "{\"campaignId\":9,\"courseType\":2}")
        backend.setData(String.format(Urls.VALIDATE_EXCHANGE_CODE, "CARD1"), "{\"cardId\":4}")
        backend.setData(Urls.EXCHANGE_SERVICE_INFO, "{\"campTitle\":\"暑期故事营\"}")
        IntentHelper.showUseExchangeCodeActivity(app)
        val screen = open(UseExchangeCodeActivity::class.java)
        screen.findViewById<EditText>(R.id.et_code).setText("CAMP1")
        screen.findViewById<View>(R.id.tv_btn).performClick()
        // A camp code first confirms the camp title in a dialog, fetched with campaign 9.
        assertTrue(visibleTexts(commonDialog(screen.supportFragmentManager).window!!.decorView).contains("暑期故事营"))
        assertEquals(9, sent(backend.getRequests(Urls.EXCHANGE_SERVICE_INFO).single()).getIntValue("campaignId"))
        dialogOk(screen.supportFragmentManager)
        val camp = shadowOf(app).nextStartedActivity
        assertEquals(CreateGetOrderActivity::class.java.name, camp.component!!.className)
        // The camp order receives campaign 9, course type 2 as TYPE, and the code itself.
        assertEquals(listOf<Any?>(9, 2, "CAMP1"), listOf(camp.getIntExtra("id", 0), camp.getIntExtra("TYPE", 0), camp.getStringExtra("code")))
        screen.findViewById<EditText>(R.id.et_code).setText("CARD1")
        screen.findViewById<View>(R.id.tv_btn).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val card = shadowOf(app).nextStartedActivity
        assertEquals(CreateOrderActivity::class.java.name, card.component!!.className)
        // A card code goes straight to the card order with card id 4 and the code, without a
        // dialog.
        assertEquals(listOf<Any?>(4, "CARD1"), listOf(card.getIntExtra("id", 0), card.getStringExtra("code")))
    }

    @Test
    fun theSuperiorPageClearsItsHintAndPreviewsTheQrCodeFlutterTaps() {
        // The flag is set to true first, so reading false after the page opens proves that the
        // page cleared it.
        SpUtils.putBoolean(app, "SUPERIOR_FLAG", true)
        IntentHelper.showSuperiorActivity(app)
        val page = open(SuperiorFlutterActivity::class.java)
        assertFalse(SpUtils.getBoolean(app, "SUPERIOR_FLAG", true))
        val answers = ArrayList<Any?>()
        // Calls the method channel the way Dart would, with a tapped QR image URL. The result
        // object records whatever the app answers.
        page.flutterEngine!!.dartExecutor.getChannel(MethodChannelName.channelName)!!.callFromDart(MethodChannelName.tapQRCode, "http://127.0.0.1:9/qr/8.png",
            object : MethodChannel.Result {
                override fun success(result: Any?) { answers.add(result) }
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
                override fun notImplemented() {}
            })
        val preview = shadowOf(app).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        // The preview receives a list holding just the tapped URL.
        assertEquals(listOf("http://127.0.0.1:9/qr/8.png"), preview.getSerializableExtra("IMAGE_LIST"))
        // The app answers the channel call with an empty string.
        assertEquals(listOf(""), answers)
    }

    /** Shows the camera a QR code of CARD-001, then commits the filled slot and waits for the bind request. */
    private fun scanCardAndCommit(screen: ScanEntityCardActivity) {
        val capture = open(CaptureActivity::class.java)
        // Reads the screen's private camera field by reflection, so the test can feed preview
        // frames through the Robolectric shadow of that camera.
        val camera = CaptureActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(capture) as Camera
        val size = camera.parameters.previewSize
        val code = QRCodeWriter().encode("CARD-001", BarcodeFormat.QR_CODE, 200, 200)
        // A YUV 4:2:0 preview frame: width × height luma bytes plus half as many chroma bytes,
        // hence × 3 / 2, so a 640 by 480 preview gives 460800 bytes. Every byte starts as -1,
        // which is 0xFF, a white image.
        val frame = ByteArray(size.width * size.height * 3 / 2) { -1 }
        // Each dark module of the 200 by 200 QR code becomes a 0 luma byte, offset 20 pixels right
        // and down, which leaves a white margin. Rows are size.width bytes apart, so the preview
        // must be at least 220 pixels on each side.
        for (y in 0 until 200) for (x in 0 until 200) if (code[x, y]) frame[(y + 20) * size.width + x + 20] = 0
        // Hands the frame to the capture screen's preview callback. The wait after it requires the
        // capture screen to finish.
        shadowOf(camera).invokePreviewCallback(frame)
        waitUntil { capture.isFinishing }
        settle(100)
        // Once the scan is back, the commit button in the list footer sends the bind request.
        screen.findViewById<View>(R.id.footer).findViewById<View>(R.id.tv_commit).performClick()
        waitUntil { backend.getRequests(Urls.BIND_PHYSICAL_CARD).isNotEmpty() }
    }
}
