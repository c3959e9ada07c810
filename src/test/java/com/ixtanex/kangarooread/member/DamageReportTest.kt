/*
 * Tests damage reporting for bag order 88 under Robolectric, from selecting a book through
 * submitting the report to paying an assessed report. Each test signs in and stubs the bag with
 * two books, one bought and one not. open() starts the report screen and checks that only the
 * unbought book is listed. bookRow() reads the first book row at adapter position 1, since
 * position 0 holds the package header. photo() writes real JPEG files that are fed to the screen
 * as if returned from a picker, and the tests then check the recorded upload and report requests.
 */
package com.ixtanex.kangarooread.member

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.CreateDamagerOrderActivity
import com.ixtanex.kangarooread.member.activity.DamageReportDetailV2Activity
import com.ixtanex.kangarooread.member.activity.ReportDamageActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.payment.PayAppLink
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Damage report for one bag: a book marked damaged, with a text and two photos, reaches the
 * backend with the uploaded photos' addresses; a report without photos is refused; an assessed report is paid. */
@Config(qualifiers = "h2000dp") // the header and bars leave no room for a book row on the default screen
class DamageReportTest : AppTest() {

    @Before
    fun signIn() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // Book 501 has bought false and 502 has bought true. open() expects only 501 to be listed.
        backend.setData(Urls.GET_BAG_ORDER_INFO, """{"id":88,"sequence":2,"bookVos":[
            {"id":501,"saleTitle":"好饿的毛毛虫","coverPicture":"","bought":false},
            {"id":502,"saleTitle":"猜猜我有多爱你","coverPicture":"","bought":true}]}""")
    }

    /**
     * Takes no argument. The inner call with a class argument goes to the inherited open(), not
     * back to this one.
     */
    private fun open(): ReportDamageActivity {
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showReportDamageActivity(app, 88)
        val screen = open(ReportDamageActivity::class.java)
        waitUntil { visibleTexts(screen).contains("好饿的毛毛虫") }
        assertTrue(!visibleTexts(screen).contains("猜猜我有多爱你"))
        return screen
    }

    private fun bookRow(screen: ReportDamageActivity): View {
        // Idling first lets pending adapter updates and layout run, so the holder reflects the
        // latest clicks.
        shadowOf(Looper.getMainLooper()).idle()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 1 is the first book because position 0 is the header used later as the package
        // row. The !! fails when that row has not been laid out.
        return list.findViewHolderForAdapterPosition(1)!!.itemView
    }

    private fun photo(name: String): String {
        val f = File(dataDir, name)
        // Each call writes a 40×40 ARGB_8888 bitmap as a JPEG at quality 90, so the screen
        // receives readable image files.
        f.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return f.absolutePath
    }

    @Test
    fun aReportWithTwoPhotosAndATextReachesTheBackend() {
        val screen = open()
        bookRow(screen).findViewById<View>(R.id.ll_checkbox_report).performClick()
        bookRow(screen).findViewById<View>(R.id.tv_damage_type_2).performClick()
        bookRow(screen).findViewById<EditText>(R.id.et_damage_text).setText("封面撕破了")
        val grid = bookRow(screen).findViewById<RecyclerView>(R.id.packageDamageReportRecyclerView)
        // The first cell of the book's photo grid opens the picker. Its request is then read back
        // as the next activity started for result.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The picked paths are returned under the "result" key, two files in one result.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", arrayListOf(photo("a.jpg"), photo("b.jpg"))))
        shadowOf(Looper.getMainLooper()).idle()

        screen.findViewById<View>(R.id.btn_submit_report_damage_submit).performClick()
        dialogOk(screen.supportFragmentManager)
        // Up to 15000 is allowed, since the photos are uploaded before the report is sent.
        waitUntil(15000) { backend.getRequests(Urls.ADD_DAMAGE_REPORT).isNotEmpty() }

        val sent = backend.getRequests(Urls.ADD_DAMAGE_REPORT).single().jsonBody()
        assertEquals(88, sent.getIntValue("bagOrderId"))
        val book = sent.getJSONArray("badProducts").getJSONObject(0)
        assertEquals(501, book.getIntValue("productId"))
        assertEquals(2, book.getIntValue("damageType"))
        assertEquals("封面撕破了", book.getString("userRemark"))
        // Both photos must appear in the report, and each must have gone to the backend as its own
        // PUT upload.
        assertEquals(2, book.getJSONArray("imgArr").size)
        assertEquals(2, backend.requests.count { it.method == "PUT" })
        // A successful report closes the screen before the success toast is checked.
        waitUntil { screen.isFinishing }
        assertEquals("报损成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPackagePhotoPickedFromTheHeaderIsSentWithTheReport() {
        val screen = open()
        bookRow(screen).findViewById<View>(R.id.ll_checkbox_report).performClick()
        val header = screen.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        // Turning the header switch on marks the package itself as damaged, which enables its own
        // photo grid.
        header.findViewById<SwitchButton>(R.id.packageDamageReportSwitchButton).isChecked = true
        header.findViewById<RecyclerView>(R.id.packageDamageReportRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("result", arrayListOf(photo("p.jpg"))))
        shadowOf(Looper.getMainLooper()).idle()

        screen.findViewById<View>(R.id.btn_submit_report_damage_submit).performClick()
        dialogOk(screen.supportFragmentManager)
        waitUntil(15000) { backend.getRequests(Urls.ADD_DAMAGE_REPORT).isNotEmpty() }
        // Index 0 is the selected book and index 1 the package entry, which is sent with
        // reportType 2 and its one photo.
        val pack = backend.getRequests(Urls.ADD_DAMAGE_REPORT).single().jsonBody().getJSONArray("badProducts").getJSONObject(1)
        assertEquals(2, pack.getIntValue("reportType"))
        assertEquals(1, pack.getJSONArray("imgArr").size)
    }

    @Test
    fun aDamagedBookWithoutPhotosIsRefused() {
        val screen = open()
        bookRow(screen).findViewById<View>(R.id.ll_checkbox_report).performClick()
        bookRow(screen).findViewById<View>(R.id.tv_damage_type_2).performClick()
        bookRow(screen).findViewById<EditText>(R.id.et_damage_text).setText("封面撕破了")
        screen.findViewById<View>(R.id.btn_submit_report_damage_submit).performClick()
        // The refusal is checked right after the click, and the toast names the book that lacks
        // photos.
        assertEquals("请上传《好饿的毛毛虫》的破损图片", ShadowToast.getTextOfLatestToast())
        // Settling first gives a wrongly sent report time to reach the backend before the list is
        // checked for emptiness.
        settle(200)
        assertTrue(backend.getRequests(Urls.ADD_DAMAGE_REPORT).isEmpty())
    }

    @Test
    fun anAssessedReportIsPaidWithTheDefaultAddress() {
        PayAppLink.reset()
        // payAmount 12.50 is expected as "¥12.5", with the trailing zero dropped both on the
        // detail and on the pay button.
        backend.setData(Urls.GET_DAMAGE, """{"id":66,"bagOrderId":88,"status":0,"payAmount":12.50,"creditPayFree":false,
            "damageSubOrderVoList":[{"id":1,"payAmount":12.5,"sellerRemark":"封面破损","bookVo":{"saleTitle":"好饿的毛毛虫","marketPrice":39}}]}""")
        backend.setData(Urls.GET_USER_DEFAULT_ADDRESS, """{"id":4,"name":"王小明","phone":"13800000000","province":"浙江省","city":"杭州市","county":"西湖区","address":"文三路1号"}""")
        backend.setData(Urls.DAMAGE_ORDER_PAY_ALIPAY, """{"orderInfo":"order=66"}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showDamageReportDetailV2Activity(app, 66)
        val detail = open(DamageReportDetailV2Activity::class.java)
        waitUntil { visibleTexts(detail).containsAll(listOf("好饿的毛毛虫", "封面破损", "赔付 ¥12.5")) }
        detail.findViewById<View>(R.id.button).performClick()
        val order = open(CreateDamagerOrderActivity::class.java)
        waitUntil { visibleTexts(order).containsAll(listOf("王小明", "¥12.5立即支付")) }
        order.findViewById<View>(R.id.btn).performClick()
        waitUntil { shadowOf(app).latestPopupWindow != null }
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<View>(R.id.rl_alipay).performClick()
        popup.findViewById<View>(R.id.tv_pay).performClick()
        // The payment is expected to end cancelled. The request has still been recorded, and the
        // order screen must stay open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付已取消" }
        val sent = backend.getRequests(Urls.DAMAGE_ORDER_PAY_ALIPAY).single().jsonBody()
        assertEquals(66, sent.getIntValue("orderId"))
        // The address and contact name are taken from the default address stub, not entered on the
        // screen.
        assertEquals("文三路1号", sent.getString("address"))
        assertEquals("王小明", sent.getString("contactName"))
        assertTrue(!order.isFinishing)
    }
}
