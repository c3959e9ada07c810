/*
 * Drives the profile screens end to end against the backend helper inherited from AppTest. Each
 * test seeds answers for the URLs a screen will call, opens the screen through its IntentHelper
 * entry and taps views by id. It then checks both what the screen shows and the JSON bodies the
 * screen sent. A user with id 5 and token tk-5 is set before every test, so screens that need a
 * signed-in user open and requests carry that user. Waits poll until the asynchronous load or save
 * has landed, so no assertion reads the screen or the recorded requests too early.
 */
package com.ixtanex.kangarooread.member

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.BabyInfoActivity
import com.ixtanex.kangarooread.member.activity.ChooseBabyCourseActivity
import com.ixtanex.kangarooread.member.activity.ConfirmIdentificationActivity
import com.ixtanex.kangarooread.member.activity.EditBabyParentsInfoActivity
import com.ixtanex.kangarooread.member.activity.EditUserNameActivity
import com.ixtanex.kangarooread.member.activity.IdentificationActivity
import com.ixtanex.kangarooread.member.activity.IdentificationInfoActivity
import com.ixtanex.kangarooread.member.activity.UserInfoActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.ChooseMediaActivity
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The profile screens: nickname, baby and starter course, real-name check. */
class ProfileTest : AppTest() {

    /**
     * Read through RuntimeEnvironment on each access rather than stored, so it is always the
     * application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // Runs before each test, so every screen below sees a signed-in user; the real-name
        // request at the end sends this id 5 as userId.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
    }

    @Test
    fun aNewNicknameIsSentFromTheProfileScreen() {
        // The profile loads from GET_USER_INFO; with parentTag 1 the screen is expected to show
        // the '妈妈' relationship asserted below.
        backend.setData(Urls.GET_USER_INFO, """{"id":5,"token":"tk-5","accountVo":{"nickname":"袋鼠妈妈","parentTag":1}}""")
        IntentHelper.showUserInfoActivity(app)
        val profile = open(UserInfoActivity::class.java)
        // The profile text is filled in only once the user-info answer has arrived, so the
        // nickname is awaited before anything is asserted.
        waitUntil { visibleTexts(profile).contains("袋鼠妈妈") }
        assertTrue(visibleTexts(profile).contains("妈妈"))
        profile.findViewById<View>(R.id.ll_name).performClick()

        val edit = open(EditUserNameActivity::class.java)
        edit.findViewById<EditText>(R.id.name).setText("袋鼠爸爸")
        // The update answer is seeded before the save tap, so the request made by the tap finds
        // it.
        backend.setData(Urls.UPDATE_MY_INFO, "true")
        edit.findViewById<View>(R.id.tv_actionbar_right).performClick()
        // The toast marks the end of the save; reading the requests before it could find none.
        waitUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // single() also proves the save sent exactly one update, and that update carries the typed
        // nickname.
        assertEquals("袋鼠爸爸", backend.getRequests(Urls.UPDATE_MY_INFO).single().jsonBody().getString("nickname"))
    }

    /** The profile of a signed-in mother, opened from its entry, with its avatar row tapped. */
    private fun profileWithAvatarTapped(): UserInfoActivity {
        backend.setData(Urls.GET_USER_INFO, """{"id":5,"token":"tk-5","accountVo":{"nickname":"袋鼠妈妈","parentTag":1}}""")
        IntentHelper.showUserInfoActivity(app)
        val profile = open(UserInfoActivity::class.java)
        waitUntil { visibleTexts(profile).contains("袋鼠妈妈") }
        // The update answer is set before the avatar tap so the upload that follows a picked image
        // can complete; the helper returns with the picker launched but no image chosen yet.
        backend.setData(Urls.UPDATE_MY_INFO, "true")
        profile.findViewById<View>(R.id.ll_avatar).performClick()
        return profile
    }

    @Test
    fun aPickedAvatarIsUploadedAndAnOtherRelativeNeedsAName() {
        val profile = profileWithAvatarTapped()
        // The avatar tap is expected to start a picker for a result; its intent is reused so
        // receiveResult routes the answer back to that request.
        val pick = shadowOf(profile).nextStartedActivityForResult
        val photo = File(app.cacheDir, "avatar.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The picked file comes back as a one-item 'result' string list of paths; the three bytes
        // only make it a readable file to upload.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", arrayListOf(photo.absolutePath)))
        // The wait is ten seconds, longer than the default, because the file is uploaded before
        // UPDATE_MY_INFO is sent.
        waitUntil(10000) { backend.getRequests(Urls.UPDATE_MY_INFO).isNotEmpty() }
        // The avatar field is only checked for the resource/avatar/ path, not for an exact URL.
        assertTrue(backend.getRequests(Urls.UPDATE_MY_INFO).single().jsonBody().getString("avatar").contains("resource/avatar/"))

        profile.findViewById<View>(R.id.ll_relationship).performClick()
        val parents = open(EditBabyParentsInfoActivity::class.java)
        parents.findViewById<View>(R.id.tv_parent_others).performClick()
        parents.findViewById<View>(R.id.tv_actionbar_right).performClick()
        // With the 'others' choice and no name, the save stops at this toast, so no second update
        // is sent yet.
        assertEquals("请输入您的身份", ShadowToast.getTextOfLatestToast())
        parents.findViewById<EditText>(R.id.et_name).setText("外婆")
        parents.findViewById<View>(R.id.tv_actionbar_right).performClick()
        // Two updates in total, the avatar one and then this relationship one, so index 1 is the
        // relationship request.
        waitUntil { backend.getRequests(Urls.UPDATE_MY_INFO).size == 2 }
        val sent = backend.getRequests(Urls.UPDATE_MY_INFO)[1].jsonBody()
        // Choosing 'others' sends parentTag 3, with the typed name in otherId.
        assertEquals(3, sent.getIntValue("parentTag"))
        assertEquals("外婆", sent.getString("otherId"))
    }

    @Test
    fun anAvatarPickedInTheSystemPickerComesBackAsAPathAndIsUploaded() {
        val profile = profileWithAvatarTapped()
        // Here the picker is ChooseMediaActivity. It launches a further picker for a result and
        // answers with a file Uri, not a path list.
        val picker = open(ChooseMediaActivity::class.java)
        val photo = File(app.cacheDir, "avatar.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The picker's result can only be read after it finishes, so this wait comes before the
        // result is copied.
        waitUntil { picker.isFinishing }
        // The picker's own result code and intent are handed to the profile, so the upload below
        // depends on the profile turning the returned Uri into a file to send.
        shadowOf(profile).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Only that an update was sent is checked; the body is checked in the path-list test
        // above.
        waitUntil(10000) { backend.getRequests(Urls.UPDATE_MY_INFO).isNotEmpty() }
    }

    @Test
    fun aChangedBabyNameIsSaved() {
        // birthday is epoch milliseconds in a string; the next test expects this same value to be
        // shown as 2020-01-01.
        backend.setData(Urls.GET_BABY_INFO, """{"id":3,"name":"豆豆","birthday":"1577880000000","sex":1}""")
        IntentHelper.showBabyInfoActivity(app)
        val baby = open(BabyInfoActivity::class.java)
        // The loaded name is written into the editable field, so the wait reads the field's text
        // itself.
        waitUntil { baby.findViewById<EditText>(R.id.tv_baby_name).text.toString() == "豆豆" }
        baby.findViewById<EditText>(R.id.tv_baby_name).setText("果果")
        baby.findViewById<View>(R.id.btn).performClick()
        // The screen finishes after a successful save, so by then the request and the toast are
        // both done.
        waitUntil { baby.isFinishing }
        val sent = backend.getRequests(Urls.UPDATE_BABY_INFO).single().jsonBody()
        // The loaded id 3 is sent back, so the save targets that baby rather than adding a new
        // one.
        assertEquals(3, sent.getIntValue("id"))
        assertEquals("果果", sent.getString("name"))
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aBabyWithoutANameIsNotSavedUnderThePlaceholder() {
        backend.setData(Urls.GET_BABY_INFO, """{"id":3,"name":"","birthday":"1577880000000","sex":1}""")
        IntentHelper.showBabyInfoActivity(app)
        val baby = open(BabyInfoActivity::class.java)
        // With an empty name there is nothing named to wait on, so the date shows that the load
        // has finished.
        waitUntil { visibleTexts(baby).contains("2020-01-01") }
        baby.findViewById<View>(R.id.btn).performClick()
        // The toast is read straight after the click, since the check happens before any request
        // is made.
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast())
        // Any stray request gets 200 ms to arrive, so that the empty check below means something.
        settle(200)
        assertTrue(backend.getRequests(Urls.UPDATE_BABY_INFO).isEmpty())
    }

    @Test
    fun aVerifiedIdEndingInXIsShownMasked() {
        // A user with authentication 1 is expected to have the identify row lead to
        // IdentificationInfoActivity, not to the upload flow.
        backend.setData(Urls.GET_USER_INFO, """{"id":5,"token":"tk-5","authentication":1,"realName":"王小明",
            "identity":"11010119900101123X","accountVo":{"nickname":"袋鼠妈妈","parentTag":1}}""")
        IntentHelper.showUserInfoActivity(app)
        val profile = open(UserInfoActivity::class.java)
        waitUntil { visibleTexts(profile).contains("袋鼠妈妈") }
        profile.findViewById<View>(R.id.ll_identify).performClick()
        val info = open(IdentificationInfoActivity::class.java)
        // The 18-character number keeps its first 4 and last 6 characters, with 8 stars between
        // them: 11010119900101123X becomes 1101********01123X, so the trailing X is kept. The
        // first argument prints all visible texts if the check fails.
        assertTrue(visibleTexts(info).toString(), visibleTexts(info).contains("身份证号：1101********01123X"))
    }

    @Test
    fun aNewBabyGoesOnToTheStarterCourse() {
        // The "babyCourse" entry opens the form for a new baby, so ADD_BABY_INFO is seeded, not
        // UPDATE_BABY_INFO. HAVE_CHOOSE_COURSE false means no course is chosen yet, and the test
        // expects the flow to go on to ChooseBabyCourseActivity.
        backend.setData(Urls.ADD_BABY_INFO, """{"id":4}""")
        backend.setData(Urls.HAVE_CHOOSE_COURSE, "false")
        IntentHelper.showBabyInfoActivity(app, "babyCourse")
        val baby = open(BabyInfoActivity::class.java)
        // A new baby has no load to wait on, so a fixed pause lets the form settle.
        settle(300)
        baby.findViewById<EditText>(R.id.tv_baby_name).setText("乐乐")
        baby.findViewById<View>(R.id.tv_girl).performClick()
        baby.findViewById<View>(R.id.tv_baby_birth).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so month 0 is January and the date sent is
        // 2020-01-01.
        picker.updateDate(2020, 0, 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(50)
        baby.findViewById<View>(R.id.btn).performClick()
        waitUntil { baby.isFinishing }
        val sent = backend.getRequests(Urls.ADD_BABY_INFO).single().jsonBody()
        assertEquals("乐乐", sent.getString("name"))
        assertEquals("2020-01-01", sent.getString("birthday"))
        // sex 2 follows the tv_girl tap.
        assertEquals(2, sent.getIntValue("sex"))
        // The course list is seeded before the course screen is opened, because that screen reads
        // it.
        backend.setData(Urls.GET_BABY_COURSE_LIST, """[{"id":7,"title":"新手村启蒙课"}]""")
        val course = open(ChooseBabyCourseActivity::class.java)
        waitUntil { visibleTexts(course).contains("新手村启蒙课") }
    }

    @Test
    fun bothSidesOfTheIdCardAreUploadedAndCheckedBeforeTheConfirmScreen() {
        IntentHelper.showIdentificationActivity(app)
        val screen = open(IdentificationActivity::class.java)
        screen.findViewById<View>(R.id.btn).performClick()
        // With no images yet, the button only shows this toast and sends nothing.
        assertEquals("请先上传身份证", ShadowToast.getTextOfLatestToast())
        // Front side first, then back. Each side is picked like the avatar, with its own file name
        // built from the view id.
        for (side in listOf(R.id.sd_identification, R.id.sd_identification_back)) {
            screen.findViewById<View>(side).performClick()
            val pick = shadowOf(screen).nextStartedActivityForResult
            val photo = File(app.cacheDir, "id$side.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("result", arrayListOf(photo.absolutePath)))
            // Each side's delete icon appears once that side's upload has finished, and that is
            // what the wait watches.
            val delete = if (side == R.id.sd_identification) R.id.iv_delete_identity else R.id.iv_delete_identity_back
            waitUntil(10000) { screen.findViewById<View>(delete).isShown }
        }
        // Exactly two PUT requests, one for each side's image.
        assertEquals(2, backend.requests.count { it.method == "PUT" })

        // The check answer supplies the name and number that the confirm screen shows and then
        // sends on.
        backend.setData(Urls.CHECK_IDENTITY_INFO, """{"realName":"王小明","ocrIdentity":"110101199001011234","gender":"1"}""")
        screen.findViewById<View>(R.id.btn).performClick()
        waitUntil { screen.isFinishing }
        // authImg is checked only for the uploaded path under resource/authentication/.
        assertTrue(backend.getRequests(Urls.CHECK_IDENTITY_INFO).single().jsonBody().getString("authImg").contains("resource/authentication/"))
        val confirm = open(ConfirmIdentificationActivity::class.java)
        assertTrue(visibleTexts(confirm).contains("王小明"))
        backend.setData(Urls.USER_REAL_INFO, "true")
        confirm.findViewById<View>(R.id.btn).performClick()
        waitUntil { confirm.isFinishing }
        val sent = backend.getRequests(Urls.USER_REAL_INFO).single().jsonBody()
        // The identity sent is the ocrIdentity from the check, and userId is the id 5 set in
        // signIn.
        assertEquals("110101199001011234", sent.getString("identity"))
        assertEquals(5, sent.getIntValue("userId"))
    }
}
