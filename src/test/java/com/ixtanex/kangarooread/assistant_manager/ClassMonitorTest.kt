/*
 * Drives the class-monitor screens under Robolectric with a signed-in user and answers served per
 * Urls constant by AppTest's backend. openApplication and openClassMembers walk from an
 * IntentHelper call through each activity, waiting for served text to appear. The tests then check
 * the bodies the screens send: the application and its re-sending, the member and homework queries
 * with the class's campaign and group ids, and the footprint letter. pick answers the form's image
 * picker with a cache file. image writes a real JPEG so the footprint screen can load its avatar
 * and QR code from file uris.
 */
package com.ixtanex.kangarooread.assistant_manager

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.activity.ApplyMonitorActivity
import com.ixtanex.kangarooread.assistant_manager.activity.ApplyMonitorHomeActivity
import com.ixtanex.kangarooread.assistant_manager.activity.ClassMemberHomeworkActivity
import com.ixtanex.kangarooread.assistant_manager.activity.ClassMemberManagerActivity
import com.ixtanex.kangarooread.assistant_manager.activity.ClassMonitorHomeActivity
import com.ixtanex.kangarooread.assistant_manager.activity.WriteUpgradeFootprintActivity
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Applying to be a class monitor (from the Mine tab) and the monitor workspace. */
class ClassMonitorTest : AppTest() {

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // Runs before each test, so every screen opens as user 5 with token tk-5.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
    }

    private fun openApplication(): ApplyMonitorActivity {
        // The single served course has id 3, which the submission tests later expect back as
        // applyCourse "3".
        backend.setData(Urls.GET_ASSISTANT_APPLY, """{"status":-1,"assistantName":"王芳","applyCourseVos":[{"courseId":3,"title":"绘本精读课"}]}""")
        IntentHelper.showApplyMonitorHomeActivity(app)
        open(ApplyMonitorHomeActivity::class.java).findViewById<View>(R.id.btn).performClick()
        val form = open(ApplyMonitorActivity::class.java)
        waitUntil { visibleTexts(form).contains("绘本精读课") }
        // Tapping the first row picks course 3. The rejected-application test shows that a
        // submission without a picked course is refused.
        form.findViewById<RecyclerView>(R.id.rv).getChildAt(0).performClick()
        return form
    }

    /**
     * The click comes first because it starts the picker. The picker's intent is then answered
     * with RESULT_OK and a "result" list holding one file path.
     */
    private fun pick(form: ApplyMonitorActivity, view: Int, name: String) {
        form.findViewById<View>(view).performClick()
        // The file only has to exist under a .jpg name; the sent assistantPic is checked only for
        // that ending.
        val file = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", arrayListOf(file.absolutePath)))
    }

    @Test
    fun aFilledApplicationIsSentAndShowsItsReview() {
        val form = openApplication()
        pick(form, R.id.sd_image, "me.jpg")
        // Waiting on realAvatar, and later on realQrCode, keeps the two picks in order before the
        // next step.
        waitUntil { form.realAvatar.isNotEmpty() }
        settle(100)
        pick(form, R.id.sd_qrcode, "qr.jpg")
        waitUntil { form.realQrCode.isNotEmpty() }
        settle(100)
        form.findViewById<EditText>(R.id.et_des).setText("五年绘本阅读经验")
        backend.setData(Urls.APPLY_ASSISTANT_SUBMIT, "true")
        // The application is served again as status 0 before the click, so the state read after
        // sending carries the review text that the wait below expects.
        backend.setData(Urls.GET_ASSISTANT_APPLY, """{"status":0,"assistantName":"王芳"}""")
        form.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { visibleTexts(form).contains("您的加入好奇说班委申请正在审核中") }
        // single() also asserts that exactly one submission was sent.
        val sent = backend.getRequests(Urls.APPLY_ASSISTANT_SUBMIT).single().jsonBody()
        // The course goes out as the string "3", although it was served as the number 3.
        assertEquals("3", sent.getString("applyCourse"))
        assertEquals("王芳", sent.getString("assistantName"))
        assertEquals("五年绘本阅读经验", sent.getString("assistantDesc"))
        assertTrue(sent.getString("assistantPic").endsWith(".jpg"))
    }

    @Test
    fun anApplicationWithoutPhotoIsRefused() {
        val form = openApplication()
        form.findViewById<View>(R.id.btn_submit).performClick()
        // A form with a course but no photo is refused by toast, and nothing is sent.
        assertEquals("请上传形象照", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.getRequests(Urls.APPLY_ASSISTANT_SUBMIT).isEmpty())
    }

    private fun openClassMembers(): ClassMemberManagerActivity {
        backend.setData(Urls.ASSISTANT_HOME_PAGE_INFO, """{"assistantName":"王芳","studentNum":12}""")
        // The class's campaignId 41 and groupId 7 are what the later member and homework requests
        // must carry.
        backend.setData(Urls.TEACHER_CLASS, """[{"campaignId":41,"groupId":7,"role":2,"className":"三月共读班","roleName":"班长","status":1}]""")
        backend.setData(Urls.GET_ALL_CAMP_ASSISTANT, """{"assistantList":[]}""")
        backend.setData(Urls.STUDENT_INFO_LIST, """[{"id":1,"userName":"小明妈妈","phone":"13800000000"}]""")
        IntentHelper.showClassMonitorHomeActivity(app)
        val home = open(ClassMonitorHomeActivity::class.java)
        waitUntil { visibleTexts(home).contains("三月共读班") }
        // Tapping the first class row opens the member screen for that class.
        home.findViewById<RecyclerView>(R.id.rv_class).getChildAt(0).performClick()
        return open(ClassMemberManagerActivity::class.java)
    }

    @Test
    fun theWorkspaceListsTheMembersOfAClass() {
        val members = openClassMembers()
        waitUntil { visibleTexts(members).contains("小明妈妈") }
        val sent = sent(backend.getRequests(Urls.STUDENT_INFO_LIST).first())
        assertEquals(41, sent.getIntValue("campaignId"))
        assertEquals(7, sent.getIntValue("groupId"))
    }

    @Test
    fun aLessonsHomeworkOpensFromTheStudyStatus() {
        // Lesson subCourseId 5 must come back in the homework request, together with the class ids
        // 41 and 7.
        backend.setData(Urls.GET_STUDENT_STUDY_STATUS, """[{"subCourseId":5,"className":"第一课","classTimeStr":"3月1日","studyStatusStr":"10人已学"}]""")
        backend.setData(Urls.GET_COMMIT_HOMEWORK_LIST, """{"titleStr":"第一课作业","homeworkStr":"画出你最喜欢的角色","talkTalkVos":[]}""")
        val members = openClassMembers()
        // The homework entry exists only once the screen has loaded, so the wait checks for the
        // view itself, not its visibility.
        waitUntil { members.findViewById<View>(R.id.ll_homework) != null }
        members.findViewById<View>(R.id.ll_homework).performClick()
        val homework = open(ClassMemberHomeworkActivity::class.java)
        // nobody has handed in yet: the list shows its empty text
        waitUntil { visibleTexts(homework).contains("太令人难过了\n还没有学员提交作业") }
        val sent = sent(backend.getRequests(Urls.GET_COMMIT_HOMEWORK_LIST).first())
        assertEquals(5, sent.getIntValue("subCourseId"))
        assertEquals(41, sent.getIntValue("campaignId"))
        assertEquals(7, sent.getIntValue("groupId"))
    }

    private fun image(name: String): String {
        val f = File(app.cacheDir, name)
        // A 40 by 40 bitmap compressed to JPEG at quality 90 gives a decodable image, and its file
        // uri is what gets served.
        f.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return f.toURI().toString()
    }

    @Test
    fun theGradeFootprintSendsTheTypedLetter() {
        // The served avatar and QR code are file uris of images written by image().
        backend.setData(Urls.GET_USER_WISH, """{"type":1,"userName":"小明妈妈","assistantWish":"","userAvatar":"${image("avatar.jpg")}"}""")
        backend.setData(Urls.GET_QR_CODE, """{"cdnUrl":"${image("qr.jpg")}"}""")
        backend.setData(Urls.COMMIT_USER_WISH, "true")
        // 41 and 9 are the campId and userId that the saved wish must carry.
        IntentHelper.showWriteUpgradeFootprintActivity(app, 41, 9)
        val footprint = open(WriteUpgradeFootprintActivity::class.java)
        waitUntil { backend.getRequests(Urls.GET_QR_CODE).isNotEmpty() }
        settle()
        footprint.findViewById<EditText>(R.id.et_letter).setText("感谢你二十一天的坚持与陪伴")
        footprint.findViewById<View>(R.id.btn_save).performClick()
        // Saving gets a limit of 15000 passed to waitUntil before the commit request must appear.
        waitUntil(15000) { backend.getRequests(Urls.COMMIT_USER_WISH).isNotEmpty() }
        val sent = sent(backend.getRequests(Urls.COMMIT_USER_WISH).single())
        assertEquals("感谢你二十一天的坚持与陪伴", sent.getString("assistantWishes"))
        assertEquals(41, sent.getIntValue("campId"))
        assertEquals(9, sent.getIntValue("userId"))
        // The image field is only checked for containing resource/post/, not for a full address.
        assertTrue(sent.getString("image").contains("resource/post/"))
        waitUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // After a successful save the download button is shown.
        assertEquals(View.VISIBLE, footprint.findViewById<View>(R.id.btn_download).visibility)
    }

    @Test
    fun aRejectedApplicationIsSentAgainWithItsSavedImages() {
        // Status 5 with a reject remark and two saved image addresses serves a rejected
        // application; those addresses must come back unchanged when it is sent again.
        backend.setData(Urls.GET_ASSISTANT_APPLY, """{"status":5,"assistantName":"王芳","assistantDesc":"五年绘本阅读经验","rejectRemark":"请选择课程","assistantPic":"https://cdn.example/me.jpg","assistantWechatPic":"https://cdn.example/qr.jpg","applyCourseVos":[{"courseId":3,"title":"绘本精读课"}]}""")
        IntentHelper.showApplyMonitorHomeActivity(app)
        open(ApplyMonitorHomeActivity::class.java).findViewById<View>(R.id.btn).performClick()
        val form = open(ApplyMonitorActivity::class.java)
        waitUntil { visibleTexts(form).contains("绘本精读课") }
        // The outcome of this first click is not checked; only the second click's toast is
        // asserted.
        form.findViewById<View>(R.id.btn_submit).performClick()
        // no course picked yet: refused, and the course can still be picked after that
        form.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请选择申请的课程", ShadowToast.getTextOfLatestToast())
        form.findViewById<RecyclerView>(R.id.rv).getChildAt(0).performClick()
        backend.setData(Urls.APPLY_ASSISTANT_RE_SUBMIT, "true")
        form.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { backend.getRequests(Urls.APPLY_ASSISTANT_RE_SUBMIT).isNotEmpty() }
        // The re-sending goes to APPLY_ASSISTANT_RE_SUBMIT and carries the saved image addresses
        // as they were served, without any new pick.
        val sent = backend.getRequests(Urls.APPLY_ASSISTANT_RE_SUBMIT).single().jsonBody()
        assertEquals("3", sent.getString("applyCourse"))
        assertEquals("https://cdn.example/me.jpg", sent.getString("assistantPic"))
        assertEquals("https://cdn.example/qr.jpg", sent.getString("assistantWechatPic"))
    }
}
