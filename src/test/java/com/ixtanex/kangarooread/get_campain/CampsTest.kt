/*
 * Drives the camp screens under Robolectric against a backend that serves JSON per URL and records
 * requests: the camp list, the camp detail and its order, and the 2680 detail with make-up exams,
 * class changes and certification fees. It also covers the certificate pages, the mock exams and
 * the course and sub-class searches. Every test signs in user 5, seeds responses, starts a screen
 * through IntentHelper and open, and waits until requests or texts appear before asserting. Most
 * tests share the camp JSON, and the helpers patch it by plain text replacement before serving it.
 * When a follow-up screen opens, the test pulls it out of the application's start queue through
 * shadowOf(app).
 */
package com.ixtanex.kangarooread.get_campain

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.get_campain.activity.CreateGetOrderActivity
import com.ixtanex.kangarooread.get_campain.activity.ExamAudioTestActivity
import com.ixtanex.kangarooread.get_campain.activity.ExamPrepareActivity
import com.ixtanex.kangarooread.get_campain.activity.ExcellentCommentListActivity
import com.ixtanex.kangarooread.get_campain.activity.ExcellentHomeworkListActivity
import com.ixtanex.kangarooread.get_campain.activity.Get2680DetailActivity
import com.ixtanex.kangarooread.get_campain.activity.Get2680ResultActivity
import com.ixtanex.kangarooread.get_campain.activity.GetDetailActivity
import com.ixtanex.kangarooread.get_campain.activity.GetHomeActivity
import com.ixtanex.kangarooread.get_campain.activity.Join2680SuccessActivity
import com.ixtanex.kangarooread.get_campain.activity.MakeCertificationActivity
import com.ixtanex.kangarooread.get_campain.activity.SampleExamActivity
import com.ixtanex.kangarooread.get_campain.activity.SearchCourseActivity
import com.ixtanex.kangarooread.get_campain.activity.SearchSubClassItemActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.MyViewFlipper
import com.ixtanex.kangarooread.utils.payment.PayAppLink
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Camps: browse, detail and order, the 2680 course, its mock exams, and course search. */
class CampsTest : AppTest() {

    /**
     * Read on every use so each access reaches the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * One stage with two sub-courses, ids 7 and 8, which openMock reuses as the written and the
     * oral mock. The tests patch this string by matching its exact "globalStatus" and stage
     * "title" text, so changing those substrings silently stops their replacements.
     */
    private val camp = """{"id":41,"title":"21天亲子共读营","globalStatus":"21120000","status":2,"currentDetailVo":{"currentSalePrice":99},
        "stageList":[{"title":"第一阶段","subCourseList":[{"id":7,"type":7,"title":"笔试模拟考","examStatus":2,"startTime":"0"},
                                                         {"id":8,"type":8,"title":"口试模拟考","examStatus":2,"startTime":"0"}]}]}"""

    @Before
    fun signIn() {
        // Runs before every test so each screen starts with user 5 and a token set on the
        // application.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
    }

    @Test
    fun campsAreListedAndOpenTheirDetail() {
        // salePrice 99 must appear on the row as "¥99".
        backend.setData(Urls.CAMPAIGN_LIST, """[{"id":41,"title":"21天亲子共读营","salePrice":99}]""")
        IntentHelper.showGetCampaignListActivity(app)
        val home = open(GetHomeActivity::class.java)
        waitUntil { visibleTexts(home).contains("21天亲子共读营") }
        assertTrue(visibleTexts(home).contains("¥99"))
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { visibleTexts(it).contains("21天亲子共读营") }.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Get2680DetailActivity::class.java.name, opened.component!!.className)
        assertEquals(41, opened.getIntExtra("id", 0))
    }

    @Test
    fun orderingACampCreatesTheOrderAndAsksToPay() {
        backend.setData(Urls.CAMPAIGN_INFO_V2, camp)
        // A true referrer check lets the join button go on to the order screen.
        backend.setData(Urls.CHECK_REFER, "true")
        backend.setData(Urls.TO_BUY_CAMPAIGN, """{"address":{"id":0}}""")
        // free false means the created order still has to be paid, which the popup awaited at the
        // end reflects.
        backend.setData(Urls.CREATE_ORDER_V2, """{"orderId":88,"orderType":"CAMP","free":false}""")
        IntentHelper.showGetDetailActivity(app, 41, 1)
        val detail = open(GetDetailActivity::class.java)
        waitUntil { visibleTexts(detail).contains("21天亲子共读营") }
        detail.findViewById<View>(R.id.tv_join_btn).performClick()
        // The join click only records a start; the order screen is opened once that start is
        // queued.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val order = open(CreateGetOrderActivity::class.java)
        waitUntil { backend.getRequests(Urls.TO_BUY_CAMPAIGN).isNotEmpty() }
        // Lets the buy information fill the order screen before its button is pressed.
        settle()
        order.findViewById<View>(R.id.btn).performClick()
        waitUntil { backend.getRequests(Urls.CREATE_ORDER_V2).isNotEmpty() }
        val sent = backend.getRequests(Urls.CREATE_ORDER_V2).single().jsonBody()
        assertEquals(41, sent.getIntValue("campID"))
        assertEquals(true, sent.getBoolean("buyCamp"))
        // A non-free order ends in a popup, the pay step.
        waitUntil { shadowOf(app).latestPopupWindow != null }
    }

    @Test
    fun theBuyerFlipperComesBackToTheFirstBuyersAfterTheLastPage() {
        // Eight buyers, 家长1 to 家长8, all with empty images and time 0.
        val buyers = (1..8).joinToString(",") { """{"userName":"家长$it","img":"","payTime":0}""" }
        backend.setData(Urls.CAMPAIGN_INFO_V2, camp)
        backend.setData(Urls.GET_CAMP_BUYS, """{"detailVos":[$buyers]}""")
        IntentHelper.showGetDetailActivity(app, 41, 1)
        val detail = open(GetDetailActivity::class.java)
        waitUntil { backend.getRequests(Urls.GET_CAMP_BUYS).isNotEmpty() }
        // Lets the buyer views be filled before flipping.
        settle()
        val flipper = detail.findViewById<MyViewFlipper>(R.id.view_flipper)
        flipper.showNext()
        // One flip from the first view shows a view whose line ends "家*5 报名", the fifth buyer's
        // name masked.
        assertTrue(visibleTexts(flipper.currentView).any { it.endsWith("家*5 报名") })
        flipper.showNext()
        // A second flip comes back to the first view, so with eight buyers and two views each view
        // holds four and the flipper wraps after the last.
        assertEquals(View.VISIBLE, flipper.currentView.findViewById<View>(R.id.ll_1).visibility)
        assertTrue(visibleTexts(flipper.currentView).any { it.endsWith("家*1 报名") })
    }

    @Test
    fun the2680CourseShowsItsStages() {
        backend.setData(Urls.CAMPAIGN_INFO_V2, camp)
        IntentHelper.show2680GetDetailActivity(app, 41, 2)
        val detail = open(Get2680DetailActivity::class.java)
        waitUntil { visibleTexts(detail).contains("21天亲子共读营") }
        // The detail asks for its camp by campId in the request body.
        assertEquals(41, sent(backend.getRequests(Urls.CAMPAIGN_INFO_V2).first()).getIntValue("campId"))
    }

    @Test
    fun aFinishedSubCourseShowsItsStageFinishedOnReturn() {
        // Gives the stage an estimated time, which the finished-stage popup must show.
        backend.setData(Urls.CAMPAIGN_INFO_V2, camp.replace("\"title\":\"第一阶段\"", "\"title\":\"第一阶段\",\"estimatedTime\":\"约3天\""))
        // Served as the answer to the lesson record that the exam preparation sends.
        backend.setData(Urls.LESSON_RECORD_V2, "1")
        IntentHelper.show2680GetDetailActivity(app, 41, 2)
        val detail = open(Get2680DetailActivity::class.java)
        waitUntil { visibleTexts(detail).contains("21天亲子共读营") }
        // Opens exam preparation for sub-course 7 of camp 41 while the detail stays underneath.
        IntentHelper.showExamPrepareActivity(app, 7, 41, 0, null)
        open(ExamPrepareActivity::class.java)
        waitUntil { backend.getRequests(Urls.LESSON_RECORD_V2).isNotEmpty() }
        settle()
        // back on the detail: it resumes and shows the finished stage
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(detail); callActivityOnResume(detail) }
        // Waits for the popup that carries the stage's time view, and thus the finished-stage
        // message.
        waitUntil { shadowOf(app).latestPopupWindow?.contentView?.findViewById<View>(R.id.tv_time) != null }
        assertTrue(visibleTexts(shadowOf(app).latestPopupWindow.contentView).containsAll(listOf("完成「第一阶段」", "约3天")))
    }

    /** The 2680 detail of a member who has applied (applyStatus 2), with [extra] fields. */
    private fun openApplied2680(extra: String): Get2680DetailActivity {
        // The extra members are spliced in right after globalStatus inside the object. For example
        // "\"haveNoClass\":true" yields
        // ..."globalStatus":"22120000","haveNoClass":true,"status":2..., so extra must be
        // comma-separated members with no leading or trailing comma.
        backend.setData(Urls.CAMPAIGN_INFO_V2, camp.replace("\"globalStatus\":\"21120000\"", "\"globalStatus\":\"22120000\",$extra"))
        IntentHelper.show2680GetDetailActivity(app, 41, 2)
        val detail = open(Get2680DetailActivity::class.java)
        // The buyers request is the last load awaited before the detail counts as ready.
        waitUntil { backend.getRequests(Urls.GET_CAMP_BUYS).isNotEmpty() }
        settle()
        return detail
    }

    @Test
    fun aMakeUpExamOfThe2680CourseIsOrderedAndAskedToPay() {
        // The make-up exam status and time put the make-up button on the detail.
        val detail = openApplied2680("\"haveNoClass\":false,\"makeupExamStatus\":1,\"makeupExamTime\":1700000000000")
        // A single exam, id 31, is offered, and its id must reach the order request.
        backend.setData(Urls.GET_MAKEUP_EXAM_INFO, """{"makeupExamList":[{"id":31,"startTime":1700000000000,"totalAmount":50}]}""")
        backend.setData(Urls.CREATE_MAKEUP_EXAM_ORDER, """{"orderId":77,"orderType":"5","free":false}""")
        detail.findViewById<View>(R.id.ll_makeup_exam_btn).performClick()
        waitUntil { shadowOf(app).latestPopupWindow?.contentView?.findViewById<View>(R.id.tv_sure_btn) != null }
        // The confirm button of the make-up popup places the order.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_sure_btn).performClick()
        waitUntil { backend.getRequests(Urls.CREATE_MAKEUP_EXAM_ORDER).isNotEmpty() }
        assertEquals(31, sent(backend.getRequests(Urls.CREATE_MAKEUP_EXAM_ORDER).single()).getIntValue("examId"))
        waitUntil { shadowOf(app).latestPopupWindow?.contentView?.findViewById<View>(R.id.tv_pay) != null }
        val pay = shadowOf(app).latestPopupWindow.contentView
        // Alipay is picked first, so the pay button sends the Alipay request for the order.
        pay.findViewById<View>(R.id.rl_alipay).performClick()
        pay.findViewById<View>(R.id.tv_pay).performClick()
        waitUntil { backend.getRequests(Urls.MAKEUP_EXAM_ALI_PAY).isNotEmpty() }
        // The orderId 77 returned by the make-up order is what the pay request carries.
        assertEquals(77, sent(backend.getRequests(Urls.MAKEUP_EXAM_ALI_PAY).single()).getIntValue("orderId"))
    }

    @Test
    fun aMemberWithoutAClassJoinsTheNextOne() {
        // The class change answers true, which lets the flow continue to the success screen.
        backend.setData(Urls.CHANGE_USER_CLASS, "true")
        // haveNoClass true makes the detail open the start-now popup as it loads, with no click
        // needed.
        openApplied2680("\"haveNoClass\":true")
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_start_now).performClick()
        waitUntil { backend.getRequests(Urls.CHANGE_USER_CLASS).isNotEmpty() }
        val sent = sent(backend.getRequests(Urls.CHANGE_USER_CLASS).single())
        // The join request asks for the next class with enterNext "Y".
        assertEquals("Y", sent.getString("enterNext"))
        assertEquals(41, sent.getIntValue("campaignId"))
        waitUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == Join2680SuccessActivity::class.java.name }
    }

    @Test
    fun theCertificationFeeIsPaidOnTheCampsOrder() {
        // Clears the recorded pay-app calls so getSent holds only this test's.
        PayAppLink.reset()
        // Data still to commit, dataStatus 0 and a payable certificate of 30 on order 66: the
        // add-data button must ask for the fee first.
        val detail = openApplied2680("\"haveNoClass\":false,\"needCommitData\":true,\"dataStatus\":0,\"payCertification\":true,\"certificationPrice\":30,\"orderId\":66")
        backend.setData(Urls.CAMP_ORDER_ALI_PAY, """{"orderInfo":"order=66","orderId":66,"orderType":3}""")
        // The add-data button opens a common dialog asking for the fee.
        detail.findViewById<View>(R.id.rl_add_datas_btn).performClick()
        val ask = commonDialog(detail.supportFragmentManager)
        // The served price 30 appears inside the dialog's message.
        assertTrue(visibleTexts(ask.window!!.decorView).contains("须支付30元证书制证费用\n若无需考证则无需填写资料"))
        // Confirming the fee opens the pay popup.
        ask.findViewById<View>(R.id.ok).performClick()
        waitUntil { shadowOf(app).latestPopupWindow?.contentView?.findViewById<View>(R.id.tv_pay) != null }
        val pay = shadowOf(app).latestPopupWindow.contentView
        pay.findViewById<View>(R.id.rl_alipay).performClick()
        pay.findViewById<View>(R.id.tv_pay).performClick()
        waitUntil { backend.getRequests(Urls.CAMP_ORDER_ALI_PAY).isNotEmpty() }
        // The certificate fee is paid on the camp's own order 66, not on a new order.
        assertEquals(66, sent(backend.getRequests(Urls.CAMP_ORDER_ALI_PAY).single()).getIntValue("orderId"))
        // the pay app answers unpaid: nothing counts as paid
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付已取消" }
        // The orderInfo from the Alipay answer is exactly what was handed to the pay app.
        assertEquals(listOf<Any>("order=66"), PayAppLink.getSent())
    }

    /**
     * Shared by the certificate and result screens. Gender 1 renders as "男", and the province,
     * city, county and address fields are joined without separators into one line.
     */
    private val classData = """{"realName":"王芳","phone":"13800000000","gender":1,"identifyNo":"110101199001011234","education":"本科",
        "hometown":"河北","province":"北京市","city":"北京市","county":"东城区","address":"和平里1号","expressNo":"SF123",
        "certificateStatus":"证书已寄出","userRemark":"资料齐全","handwritingScore":"90","practiceScore":"85","finalResult":"通过"}"""

    @Test
    fun theCertificateProgressShowsTheServedData() {
        backend.setData(Urls.GET_CLASS_DATA_DETAIL, classData)
        IntentHelper.showMakeCertificationActivity(app, 41)
        val making = open(MakeCertificationActivity::class.java)
        // The express number is awaited under its "物流单号：" label.
        waitUntil { visibleTexts(making).contains("物流单号：SF123") }
        assertTrue(visibleTexts(making).containsAll(listOf("王芳", "男", "收货地址：北京市北京市东城区和平里1号", "证书已寄出")))
        // The certificate request names the camp as campaignId.
        assertEquals(41, sent(backend.getRequests(Urls.GET_CLASS_DATA_DETAIL).single()).getIntValue("campaignId"))
    }

    @Test
    fun theExamResultShowsTheServedScores() {
        backend.setData(Urls.GET_CLASS_DATA_DETAIL, classData)
        // Camp 41 and sub-course 9 must both appear in the request body.
        IntentHelper.showGet2680ResultActivity(app, 41, 9)
        val result = open(Get2680ResultActivity::class.java)
        waitUntil { visibleTexts(result).contains("通过") }
        assertTrue(visibleTexts(result).containsAll(listOf("王芳", "北京市北京市东城区和平里1号", "资料齐全", "90", "85")))
        val sent = sent(backend.getRequests(Urls.GET_CLASS_DATA_DETAIL).single())
        assertEquals(41, sent.getIntValue("campaignId"))
        assertEquals(9, sent.getIntValue("subCourseId"))
    }

    /**
     * Serves the camp and a sub-class detail with the given id and its simExamInfo, then opens the
     * mock for camp 41. Id 7 is the written sub-course and id 8 the oral one in the camp JSON.
     */
    private fun openMock(id: Int): SampleExamActivity {
        backend.setData(Urls.CAMPAIGN_INFO_V2, camp)
        backend.setData(Urls.GET_CAMP_SUB_CLASS_DETAIL_V2, """{"id":$id,"simExamInfo":"http://exam/sim/$id","imgUrls":[]}""")
        IntentHelper.showSampleExamActivity(app, id, 41, 3)
        val exam = open(SampleExamActivity::class.java)
        // The camp request is awaited so the sub-course type is known before the start button is
        // pressed.
        waitUntil { backend.getRequests(Urls.CAMPAIGN_INFO_V2).isNotEmpty() }
        settle()
        return exam
    }

    @Test
    fun aWrittenMockOpensItsExamPage() {
        val exam = openMock(7)
        assertTrue(visibleTexts(exam).toString(), visibleTexts(exam).contains("开始模拟考"))
        exam.findViewById<View>(R.id.sl_start_exam).performClick()
        // The written mock opens a web page whose "web_url" extra is the served simExamInfo.
        assertEquals("http://exam/sim/7", shadowOf(app).nextStartedActivity.getStringExtra("web_url"))
    }

    @Test
    fun anOralMockUploadsTheChosenAudioAndCommitsIt() {
        val exam = openMock(8)
        backend.setData(Urls.COMMIT_SIM_EXAM_AUDIO, "true")
        exam.findViewById<View>(R.id.sl_start_exam).performClick()
        // For the oral mock the start button opens the audio test screen, whose upload button
        // starts a file picker.
        open(ExamAudioTestActivity::class.java).findViewById<View>(R.id.sl_upload_audio).performClick()
        // The picker request is recorded on the mock exam screen, so its result is delivered
        // there.
        val picker = shadowOf(exam).nextStartedActivityForResult.intent
        // A three-byte file in the cache directory stands as the picked audio.
        val file = File(app.cacheDir, "答案.mp3").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(exam).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitUntil { backend.getRequests(Urls.COMMIT_SIM_EXAM_AUDIO).isNotEmpty() }
        val sent = sent(backend.getRequests(Urls.COMMIT_SIM_EXAM_AUDIO).single())
        assertEquals(8, sent.getIntValue("subCourseId"))
        assertEquals("答案.mp3", sent.getString("audioName"))
        // The uploaded audio's path lies under "camp/exam/", and its file name is sent as
        // audioName.
        assertTrue(sent.getString("audioUrl").contains("camp/exam/"))
    }

    @Test
    fun courseSearchSendsTheWordsAndShowsTheFound() {
        backend.setData(Urls.SEARCH_NAME, """[{"id":41,"title":"21天亲子共读营","author":"李老师","authorTitle":"阅读推广人"}]""")
        backend.setData(Urls.GET_HOT_SEARCH_TAG, """[{"name":"亲子共读","description":"共读"},{"name":"识字课","description":"识字"}]""")
        // The search history is stored comma-separated under SEARCH_COURSE_RECORDS and comes back
        // as two tags.
        SpUtils.putString(app, "SEARCH_COURSE_RECORDS", "英语,绘本")
        IntentHelper.showSearchCourseActivity(app)
        val search = open(SearchCourseActivity::class.java)
        // hot searches and the history are shown as tags
        waitShown(search, "亲子共读", "识字课", "绘本", "英语")
        search.findViewById<EditText>(R.id.et).setText("共读")
        search.findViewById<View>(R.id.tv_search_btn).performClick()
        waitUntil { visibleTexts(search).contains("21天亲子共读营") }
        // The course search body carries the typed words.
        assertTrue(sent(backend.getRequests(Urls.SEARCH_NAME).single()).toString().contains("共读"))
    }

    @Test
    @Config(qualifiers = "h2000dp") // the default screen leaves the list room for one row
    fun aSubClassSearchShowsTheFoundItems() {
        // Two items of type 3 are served; both must show after the search.
        backend.setData(Urls.FILE_LIST_SUB_COURSE, """[{"id":1,"type":3,"context":"共读第一课","duration":30},{"id":2,"type":3,"context":"共读第二课","duration":40}]""")
        IntentHelper.showSearchSubClassItemActivity(app, 12)
        val search = open(SearchSubClassItemActivity::class.java)
        search.findViewById<EditText>(R.id.et).setText("共读")
        search.findViewById<View>(R.id.tv_search_btn).performClick()
        waitShown(search, "共读第一课", "共读第二课")
        val sent = sent(backend.getRequests(Urls.FILE_LIST_SUB_COURSE).single())
        // The sub-class id 12 given at start and the typed keyword both go in the request body.
        assertEquals(12, sent.getIntValue("subClassId"))
        assertEquals("共读", sent.getString("keyword"))
    }

    /**
     * Two posts shared by the homework and the comment lists.
     */
    private val excellent = """[{"id":1,"type":1,"accountNickname":"朵朵妈","content":"坚持共读"},{"id":2,"type":1,"accountNickname":"乐乐爸","content":"收获很多"}]"""

    @Test
    @Config(qualifiers = "h2000dp") // the default screen leaves the list room for one row
    fun excellentHomeworkListsTheServedPosts() {
        backend.setData(Urls.EXCELLENT_TALK_LIST, excellent)
        IntentHelper.showExcellentHomeworkListActivity(app, 9)
        val list = open(ExcellentHomeworkListActivity::class.java)
        waitShown(list, "朵朵妈", "乐乐爸")
        // The homework list asks for course 9 as courseId.
        assertEquals(9, sent(backend.getRequests(Urls.EXCELLENT_TALK_LIST).single()).getIntValue("courseId"))
    }

    @Test
    fun excellentCommentsListTheServedComments() {
        backend.setData(Urls.EXCELLENT_COMMENT_LIST, excellent)
        IntentHelper.showExcellentCommentListActivity(app, 9)
        val list = open(ExcellentCommentListActivity::class.java)
        waitShown(list, "朵朵妈", "乐乐爸")
        // The comment list also asks for course 9 as courseId.
        assertEquals(9, sent(backend.getRequests(Urls.EXCELLENT_COMMENT_LIST).single()).getIntValue("courseId"))
    }
}
