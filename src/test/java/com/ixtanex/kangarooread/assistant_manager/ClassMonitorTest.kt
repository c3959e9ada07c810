package com.ixtanex.kangarooread.assistant_manager

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.assistant_manager.activity.ApplyMonitorActivity
import com.ixtanex.kangarooread.assistant_manager.activity.ApplyMonitorHomeActivity
import com.ixtanex.kangarooread.assistant_manager.activity.ClassMemberManagerActivity
import com.ixtanex.kangarooread.assistant_manager.activity.ClassMonitorHomeActivity
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Applying to be a class monitor (from the Mine tab) and the monitor workspace. */
class ClassMonitorTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
    }

    private fun <T : Activity> next(type: Class<T>): T =
        Robolectric.buildActivity(type, shadowOf(app).nextStartedActivity).setup().get()

    private fun openApplication(): ApplyMonitorActivity {
        backend.setData(Urls.GET_ASSISTANT_APPLY, """{"status":-1,"assistantName":"王芳","applyCourseVos":[{"courseId":3,"title":"绘本精读课"}]}""")
        IntentHelper.showApplyMonitorHomeActivity(app)
        next(ApplyMonitorHomeActivity::class.java).findViewById<View>(R.id.btn).performClick()
        val form = next(ApplyMonitorActivity::class.java)
        waitUntil { visibleTexts(form).contains("绘本精读课") }
        form.findViewById<RecyclerView>(R.id.rv).getChildAt(0).performClick()
        return form
    }

    private fun pick(form: ApplyMonitorActivity, view: Int, name: String) {
        form.findViewById<View>(view).performClick()
        val file = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", arrayListOf(file.absolutePath)))
    }

    @Test
    fun aFilledApplicationIsSentAndShowsItsReview() {
        val form = openApplication()
        pick(form, R.id.sd_image, "me.jpg")
        pick(form, R.id.sd_qrcode, "qr.jpg")
        waitUntil { form.realAvatar.isNotEmpty() && form.realQrCode.isNotEmpty() }
        form.findViewById<EditText>(R.id.et_des).setText("五年绘本阅读经验")
        backend.setData(Urls.APPLY_ASSISTANT_SUBMIT, "true")
        backend.setData(Urls.GET_ASSISTANT_APPLY, """{"status":0,"assistantName":"王芳"}""")
        form.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { visibleTexts(form).contains("您的加入好奇说班委申请正在审核中") }
        val sent = backend.getRequests(Urls.APPLY_ASSISTANT_SUBMIT).single().jsonBody()
        assertEquals("3", sent.getString("applyCourse"))
        assertEquals("王芳", sent.getString("assistantName"))
        assertEquals("五年绘本阅读经验", sent.getString("assistantDesc"))
        assertTrue(sent.getString("assistantPic").endsWith(".jpg"))
    }

    @Test
    fun anApplicationWithoutPhotoIsRefused() {
        val form = openApplication()
        form.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请上传形象照", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.getRequests(Urls.APPLY_ASSISTANT_SUBMIT).isEmpty())
    }

    @Test
    fun theWorkspaceListsTheMembersOfAClass() {
        backend.setData(Urls.ASSISTANT_HOME_PAGE_INFO, """{"assistantName":"王芳","studentNum":12}""")
        backend.setData(Urls.TEACHER_CLASS, """[{"campaignId":41,"groupId":7,"role":2,"className":"三月共读班","roleName":"班长","status":1}]""")
        backend.setData(Urls.STUDENT_INFO_LIST, """[{"id":1,"userName":"小明妈妈","phone":"13800000000"}]""")
        IntentHelper.showClassMonitorHomeActivity(app)
        val home = next(ClassMonitorHomeActivity::class.java)
        waitUntil { visibleTexts(home).contains("三月共读班") }
        home.findViewById<RecyclerView>(R.id.rv_class).getChildAt(0).performClick()
        val members = next(ClassMemberManagerActivity::class.java)
        waitUntil { visibleTexts(members).contains("小明妈妈") }
        val query = backend.getRequests(Urls.STUDENT_INFO_LIST).first().let { it.query ?: it.body }
        assertTrue(query, query.contains("41") && query.contains("7"))
    }
}
