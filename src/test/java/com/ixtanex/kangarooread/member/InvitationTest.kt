/*
 * Covers invitation and promotion screens: the invitation page with its reward line, points,
 * poster pages and QR code; the promoter screen that asks the superior to call; and ordering the
 * special card with payment through Alipay. Each test serves the backend answers, opens the screen
 * through IntentHelper and open, then waits on visible text, dialogs or recorded requests. Ids in
 * the answers, such as the card id, mission id, superior id and order id, come back as parameters
 * of later requests, and that link is what most assertions check.
 */
package com.ixtanex.kangarooread.member

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.BecomePromoterActivity
import com.ixtanex.kangarooread.member.activity.BuyCerealActivity
import com.ixtanex.kangarooread.member.activity.InvitationActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.ixtanex.kangarooread.utils.payment.PayAppLink
import java.net.URLDecoder

/** Invite friends (IntentHelper.showInvitationActivity): the reward line, my points, posters and my QR code;
 * becoming a promoter (showBecomePromoterActivity) and buying the special card (showBuyCerealActivity). */
class InvitationTest : AppTest() {

    @Test
    fun theInvitationPageShowsTheRewardAndAsksForMyCode() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // The first selling card's id 3 is sent as cardId when the reward constants are requested.
        backend.setData(Urls.SELLING_CARD, """[{"id":3}]""")
        // pointsConstant 30 and awardConstant 20 are filled into the reward line awaited below.
        backend.setData(Urls.GET_POINTS_SYS_CONSTANT_V2, """{"pointsConstant":30,"awardConstant":20}""")
        backend.setData(Urls.POINTS_SHOP_INFO, """{"availablePoints":120}""")
        // Two share entries make two poster pages in the view pager, even with empty image
        // addresses.
        backend.setData(Urls.GET_SHARE_LIST, """[{"img":""},{"img":""}]""")
        backend.setData(Urls.GET_QR_CODE, """{"cdnUrl":"http://127.0.0.1/qr.png"}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showInvitationActivity(app)
        val screen = open(InvitationActivity::class.java)
        waitUntil { visibleTexts(screen).contains("每邀请1位好友订阅，您将获得30积分和¥20奖励") }
        // qrCode is set only once the GET_QR_CODE answer has been handled.
        waitUntil { screen.qrCode != null && visibleTexts(screen).contains("我的积分：120") }
        assertEquals(2, screen.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertTrue(backend.getRequests(Urls.GET_POINTS_SYS_CONSTANT_V2).single().query!!.contains("cardId=3"))
        // The scene parameter is URL-encoded in the query; once decoded it includes the user id 5
        // among its fields.
        assertTrue(URLDecoder.decode(backend.getRequests(Urls.GET_QR_CODE).single().query!!, "UTF-8").contains("scene=a;;;5;1;101"))
    }

    @Test
    fun aPromoterWithoutAnOrderAsksTheSuperiorToCall() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        backend.setData(Urls.GET_MISSION_LIST, """{"missionList":[{"id":7}],"imgList":[]}""")
        // The mission id 7 from the list is formatted into the detail path, and the lines of
        // contextList are shown joined by a newline.
        backend.setData(String.format(Urls.GET_MISSION_DETAIL, 7), """{"id":7,"contextList":["购买3张订阅卡","成为推广人"]}""")
        backend.setData(String.format(Urls.USER_UPGRAGE_MISSION_BUY_CARD, 7), """{"superiorInfo":{"id":31,"roleStr":"阅读分会","nickName":"熊老师","phone":"13800000000"}}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showBecomePromoterActivity(app)
        val screen = open(BecomePromoterActivity::class.java)
        waitUntil { visibleTexts(screen).contains("购买3张订阅卡\n成为推广人") }
        screen.findViewById<View>(R.id.tv_apply_btn_name).performClick()
        waitUntil { backend.getRequests(String.format(Urls.USER_UPGRAGE_MISSION_BUY_CARD, 7)).isNotEmpty() }
        // The apply button sends a POST to the buy-card mission path of mission 7.
        assertEquals("POST", backend.getRequests(String.format(Urls.USER_UPGRAGE_MISSION_BUY_CARD, 7)).single().method)
        lateinit var dialog: DialogFragment
        // The dialog is added to the child fragment manager of one of the screen's fragments, so
        // each fragment's children are searched; the assignment inside also keeps the dialog for
        // use below.
        waitUntil {
            screen.supportFragmentManager.fragments.firstNotNullOfOrNull { it.childFragmentManager.findFragmentByTag("CommonDialogFragment") }
                ?.also { dialog = it as DialogFragment } != null
        }
        // Idling the main looper lets the dialog lay out its content before its text is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(visibleTexts(dialog.dialog!!.window!!.decorView).any { it.contains("昵称： 熊老师") })
        // Confirming notifies superior 31, so NOTIFY_SUPERIOR is formatted with that id.
        dialog.dialog!!.findViewById<View>(R.id.ok).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "通知成功" }
        assertTrue(backend.getRequests(String.format(Urls.NOTIFY_SUPERIOR, 31)).isNotEmpty())
    }

    @Test
    fun theSpecialCardIsOrderedAndPaidThroughAlipay() {
        PayAppLink.reset()
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // orderType arrives as a string here.
        backend.setData(Urls.CREATE_BRANCH_CEREAL_ORDER, """{"orderId":12,"orderType":"3"}""")
        backend.setData(Urls.CEREAL_ORDER_PAY_ALI, """{"orderInfo":"order=12"}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showBuyCerealActivity(app)
        val screen = open(BuyCerealActivity::class.java)
        screen.findViewById<View>(R.id.btn_buy_special_card).performClick()
        waitUntil { shadowOf(app).latestPopupWindow != null }
        assertEquals("POST", backend.getRequests(Urls.CREATE_BRANCH_CEREAL_ORDER).single().method)
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.rl_alipay).performClick()
        popup.findViewById<View>(R.id.tv_pay).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付已取消" }
        // 12 is the orderId from the order answer, passed on to the Alipay request.
        assertEquals(12, backend.getRequests(Urls.CEREAL_ORDER_PAY_ALI).single().jsonBody().getIntValue("orderId"))
        assertTrue(PayAppLink.getSent().contains("order=12"))
        assertFalse(screen.isFinishing)
    }
}
