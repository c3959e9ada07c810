/*
 * Runs the circle and community screens from end to end under Robolectric. Each test first gives
 * the backend its JSON answers for the Urls it will touch, then opens the first screen through the
 * same IntentHelper call the app makes, and then drives the views with taps, typed text and picker
 * results. At the end it checks two things: the requests the backend recorded, by query string or
 * JSON body, and the texts, toasts, dialogs and screens that follow. Screens opened by another
 * screen are taken from that screen's started intent. Media pickers are answered with the extras
 * ChooseMediaActivity returns. The private helpers hold the form steps that several tests share.
 */
package com.ixtanex.kangarooread.circle

import android.media.MediaMetadataRetriever
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.circle.activity.AddManagerActivity
import com.ixtanex.kangarooread.circle.activity.AddTopicActivity
import com.ixtanex.kangarooread.circle.activity.BookListEditActivity
import com.ixtanex.kangarooread.circle.activity.ChooseActivityTypeActivity
import com.ixtanex.kangarooread.circle.activity.CircleDataActivity
import com.ixtanex.kangarooread.circle.activity.CircleDetailActivity
import com.ixtanex.kangarooread.circle.activity.CircleTopicDetailActivity
import com.ixtanex.kangarooread.circle.activity.CreateActivityOrderActivity
import com.ixtanex.kangarooread.circle.activity.CreateCircleActivity
import com.ixtanex.kangarooread.circle.activity.CreateCircleActivityActivity
import com.ixtanex.kangarooread.circle.activity.CreateCircleResultActivity
import com.ixtanex.kangarooread.circle.activity.CreateOnlineActivityActivity
import com.ixtanex.kangarooread.circle.activity.EditCircleManagerTitleActivity
import com.ixtanex.kangarooread.circle.activity.FindMoreCircleActivity
import com.ixtanex.kangarooread.circle.activity.MyLikedListActivity
import com.ixtanex.kangarooread.circle.activity.OfflineActivityDetailActivity
import com.ixtanex.kangarooread.circle.activity.SearchCircleMemberActivity
import com.ixtanex.kangarooread.circle.activity.SendMaterialActivity
import com.ixtanex.kangarooread.circle.activity.SendPostV2Activity
import com.ixtanex.kangarooread.circle.activity.SetMoodActivity
import com.ixtanex.kangarooread.circle.activity.UserHomeV2Activity
import com.ixtanex.kangarooread.creator.activity.CreatorIdeaActivity
import com.ixtanex.kangarooread.creator.activity.CreatorListActivity
import com.ixtanex.kangarooread.creator.activity.CreatorViewPagerActivity
import com.ixtanex.kangarooread.drafts.activity.DraftBoxActivity
import com.ixtanex.kangarooread.home.activity.PostDetailAudioPlayerActivity
import com.ixtanex.kangarooread.home.activity.TalkDetailV2Activity
import com.ixtanex.kangarooread.home.activity.TopicDetailActivity
import com.ixtanex.kangarooread.home.activity.TopicSquareActivity
import com.ixtanex.kangarooread.map.activity.ChooseCityActivity
import com.ixtanex.kangarooread.map.activity.LocationHomeActivity
import com.ixtanex.kangarooread.map.activity.SearchStoryCornerActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.fragment.CreatorReplayFragment
import com.ixtanex.kangarooread.utils.fragment.TextInputFragment
import com.ixtanex.kangarooread.utils.payment.PayAppLink
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** The circle jobs, each started through the IntentHelper call the program makes. */
class CircleTest : CommunityTest() {

    /**
     * Writes a fresh 40×30 JPEG at quality 90 to the same cover.jpg in the cache dir on every call
     * and returns that file, so a later call overwrites the picture an earlier call handed out.
     * The upload and compression tests need a real, decodable image on disk, which is why the file
     * is written rather than only named.
     */
    private fun picture(): java.io.File = java.io.File(app.cacheDir, "cover.jpg").apply {
        outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /**
     * Answers the media picker the screen just launched. It takes the activity's next
     * started-for-result intent and delivers RESULT_OK with the given data back to it. Following
     * pickIntent, the data carries either "result" (an ArrayList of file paths) or "result_uri"
     * (the first pick, for pickers opened with the flag set). The helper must run right after the
     * tap that opened the picker; otherwise nextStartedActivityForResult belongs to some other
     * start.
     */
    private fun answerPicker(activity: android.app.Activity, result: android.content.Intent) {
        // Consumes the queued start, so each picker can be answered only once.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK, result)
        // Lets the result handler and any work it posts finish before the test goes on.
        settle()
    }

    @Test
    fun browsingCirclesAndJoiningAFreeOne() {
        // Circle 12 has no addFlag and circle 13 has addFlag true. The list is therefore expected
        // to show one "加入" (join) button and one "已加入" (joined) label.
        backend.setData(Urls.ALL_CIRCLE_LIST, "[{\"id\":12,\"title\":\"绘本圈\",\"enrollCount\":30,\"description\":\"一起读\"}," +
                "{\"id\":13,\"title\":\"英语圈\",\"addFlag\":true}]")
        backend.setData(Urls.CIRCLE_DETAIL, "{\"id\":12,\"title\":\"绘本圈\",\"enrollCount\":30,\"hostUserName\":\"园长\",\"enrollPrice\":0}")
        backend.setData(Urls.USER_ADD_CIRCLE_FREE, "true")
        IntentHelper.showFindMoreCircleActivity(app, false)
        val list = launched(FindMoreCircleActivity::class.java)
        waitUntil { texts(list).contains("英语圈") }
        assertTrue(texts(list).containsAll(listOf("发现圈子", "绘本圈", "加入", "已加入")))
        // The first load asks for page 1 with 20 rows.
        assertEquals("pageNum=1&size=20", query(Urls.ALL_CIRCLE_LIST))

        // Row 0 is circle 12, so the detail screen built from the started intent should ask with
        // circleId=12.
        tapRow(list.findViewById<RecyclerView>(R.id.recyclerView), 0)
        val detail = Robolectric.buildActivity(CircleDetailActivity::class.java, nextStarted(list)).setup().get()
        // With enrollPrice 0, the join button reads as free to join for a limited time.
        waitUntil { texts(detail).contains("限时免费加入") }
        assertTrue(query(Urls.CIRCLE_DETAIL), query(Urls.CIRCLE_DETAIL).contains("circleId=12"))
        tap(detail, R.id.sd_join_btn)
        waitUntil { backend.getRequests(Urls.USER_ADD_CIRCLE_FREE).isNotEmpty() }
        assertEquals("circleId=12", query(Urls.USER_ADD_CIRCLE_FREE))
        // The joined layout appears only after USER_ADD_CIRCLE_FREE answers true.
        waitUntil { detail.findViewById<android.view.View>(R.id.ll_joined_layout).isShown }
    }

    @Test
    fun joiningOneCircleLeavesAnotherOpenCircleUnjoined() {
        // Both detail screens get this same circle-12 answer. The check is that joining on the
        // second screen does not change the state of the first screen, which is still open.
        backend.setData(Urls.CIRCLE_DETAIL, "{\"id\":12,\"title\":\"绘本圈\",\"enrollPrice\":0}")
        backend.setData(Urls.USER_ADD_CIRCLE_FREE, "true")
        IntentHelper.showCircleDetailActivity(app, 12)
        val first = launched(CircleDetailActivity::class.java)
        waitUntil { texts(first).contains("限时免费加入") }
        IntentHelper.showCircleDetailActivity(app, 13)
        val second = launched(CircleDetailActivity::class.java)
        waitUntil { texts(second).contains("限时免费加入") }
        tap(second, R.id.sd_join_btn)
        waitUntil { second.findViewById<android.view.View>(R.id.ll_joined_layout).isShown }
        settle()
        // After the join on the second screen has settled, the first screen's joined layout must
        // still be hidden.
        assertTrue(!first.findViewById<android.view.View>(R.id.ll_joined_layout).isShown)
    }

    @Test
    fun joiningAPaidCircleOrdersItAndStaysOutWhileUnpaid() {
        // enrollPrice 30 makes the join button show the paid price, rendered as "¥30.0加入", instead
        // of the free label.
        backend.setData(Urls.CIRCLE_DETAIL, "{\"id\":13,\"title\":\"英语圈\",\"enrollPrice\":30}")
        backend.setData(Urls.CHECK_REFER, "true")
        // The order answer's orderId 78 must come back as the orderId of the Alipay request.
        backend.setData(Urls.CREATE_ORDER_CIRCLE, "{\"orderId\":78,\"orderType\":\"9\",\"free\":false}")
        backend.setData(Urls.CIRCLE_ALIPAY, "{\"orderInfo\":\"app_id=1&out_trade_no=78\"}")
        IntentHelper.showCircleDetailActivity(app, 13)
        val detail = launched(CircleDetailActivity::class.java)
        waitUntil { texts(detail).contains("¥30.0加入") }
        tap(detail, R.id.sd_join_btn)
        waitUntil { backend.getRequests(Urls.CREATE_ORDER_CIRCLE).isNotEmpty() }
        assertEquals(13, backend.getRequests(Urls.CREATE_ORDER_CIRCLE)[0].jsonBody().getIntValue("circleId"))
        // The pay choice comes up as a popup window after the order is created. Alipay is selected
        // first, then the pay button is pressed.
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        val pay = shadowOf(app).latestPopupWindow.contentView
        pay.findViewById<android.view.View>(R.id.rl_alipay).performClick()
        pay.findViewById<android.view.View>(R.id.tv_pay).performClick()
        waitUntil { backend.getRequests(Urls.CIRCLE_ALIPAY).isNotEmpty() }
        assertEquals(78, backend.getRequests(Urls.CIRCLE_ALIPAY)[0].jsonBody().getIntValue("orderId"))
        settle()
        // The pay request was handed to PayAppLink, but no payment result comes back in the test.
        // So no free-join request is made and the circle stays unjoined.
        assertTrue(PayAppLink.getSent().isNotEmpty())
        assertTrue(backend.getRequests(Urls.USER_ADD_CIRCLE_FREE).isEmpty())
        assertTrue(!detail.findViewById<android.view.View>(R.id.ll_joined_layout).isShown)
    }

    @Test
    fun talkDetailShowsThePostPlaysItsVideoAndTakesALikeAndAComment() {
        // The post carries one video URL. Its duration is registered further down, so that the
        // player can show a time for it.
        backend.setData(String.format(Urls.POST_DETAIL, 88), "{\"id\":88,\"title\":\"共读日记\",\"content\":\"今天读了月亮\"," +
                "\"accountNickname\":\"乐乐妈\",\"likeCount\":4,\"replyCount\":0,\"userId\":9,\"videoList\":[{\"url\":\"http://v/88.mp4\"}]}")
        backend.setData(Urls.POST_REPLY_LIST, "[]")
        backend.setData(String.format(Urls.POST_LIKE, 88), "true")
        backend.setData(Urls.POST_REPLY_V2, "501")
        IntentHelper.showTalkDetailActivity(app, "88")
        val talk = launched(TalkDetailV2Activity::class.java)
        waitUntil { texts(talk).contains("今天读了月亮") }
        assertTrue(texts(talk).containsAll(listOf("共读日记", "乐乐妈")))

        tap(talk, R.id.tv_favorite_count)
        // likeCount 4 plus the single like gives 5 on screen. Exactly one like request must have
        // been made.
        waitUntil { texts(talk).contains("5") }
        assertEquals(1, backend.getRequests(String.format(Urls.POST_LIKE, 88)).size)

        tap(talk, R.id.ll_comment)
        // Tapping the comment area must have added exactly one CreatorReplayFragment; single()
        // fails if there are none or several.
        val input = talk.supportFragmentManager.fragments.filterIsInstance<CreatorReplayFragment>().single().requireView()
        input.findViewById<EditText>(R.id.input_text).setText("写得真好")
        input.findViewById<android.view.View>(R.id.enter_text).performClick()
        waitUntil { backend.getRequests(Urls.POST_REPLY_V2).isNotEmpty() }
        val body = backend.getRequests(Urls.POST_REPLY_V2)[0].jsonBody()
        assertEquals("写得真好", body.getString("content"))
        // A reply to the post itself goes out with replyType 1.
        assertEquals(1, body.getIntValue("replyType"))
        // The reply list is asked for twice: once on opening and once more after the reply
        // succeeds.
        waitUntil { backend.getRequests(Urls.POST_REPLY_LIST).size == 2 }

        // Duration is 65000 ms, which is 65 s or 1 min 5 s. After the tap, the player should show
        // it as 01:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://v/88.mp4", emptyMap()), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
        tap(talk, R.id.fl_video)
        waitShown(talk, "01:05")
        assertTrue(talk.findViewById<android.view.View>(R.id.play_btn).isShown)
    }

    @Test
    fun talkDetailLetsTheWaitGoWhenItsCommentsFailToLoad() {
        backend.setData(String.format(Urls.POST_DETAIL, 88), "{\"id\":88,\"title\":\"共读日记\",\"content\":\"今天读了月亮\",\"userId\":9}")
        // Only the comment list fails, with code 5001. The post detail still loads.
        backend.setResponse(Urls.POST_REPLY_LIST, com.ixtanex.kangarooread.backend.BackendStandIn.failure(5001, "评论加载失败"))
        IntentHelper.showTalkDetailActivity(app, "88")
        val talk = launched(TalkDetailV2Activity::class.java)
        waitUntil { backend.getRequests(Urls.POST_REPLY_LIST).isNotEmpty() }
        settle()
        // The progress dialog shown for the load must be gone, or at least not added, once the
        // failing comment request has settled.
        assertTrue(talk.supportFragmentManager.findFragmentByTag("showProgressDialog")?.isAdded != true)
    }

    @Test
    fun followingAUserFromTheirHomeAndOpeningTheirFollowAndFansLists() {
        // followStatus 0 is shown as the "+ 关注" (follow) button; fansCount 12 is shown as a
        // number.
        backend.setData(String.format(Urls.GET_USER_HOMEPAGE, 9), "{\"userId\":9,\"nickname\":\"乐乐妈\",\"followCount\":3,\"fansCount\":12,\"followStatus\":0}")
        backend.setData(Urls.ADD_FOLLOW_USER, "5")
        IntentHelper.showUserHomeV2Activity(app, 9)
        val home = launched(UserHomeV2Activity::class.java)
        waitUntil { texts(home).contains("乐乐妈") }
        assertTrue(texts(home).containsAll(listOf("+ 关注", "12")))
        tap(home, R.id.tv_like_btn)
        waitUntil { texts(home).contains("已关注") }
        // The follow request names the followed user by followId=9. The screen then switches to
        // "已关注" (followed).
        assertEquals("followId=9", query(Urls.ADD_FOLLOW_USER))
        tap(home, R.id.ll_follow_list)
        assertTrue(texts(launched(MyLikedListActivity::class.java)).contains("TA的关注"))
        // Up to this point, exactly one user-list path has been requested, and it is user 9's
        // follow list.
        assertEquals(listOf(String.format(Urls.FOLLOW_USER_LIST, 9)), paths().filter { "_user/list/" in it })
        tap(home, R.id.ll_fans_list)
        assertTrue(texts(launched(MyLikedListActivity::class.java)).contains("TA的粉丝"))
        // The fans list opened second must be the most recent user-list request.
        assertEquals(String.format(Urls.FANS_USER_LIST, 9), paths().last { "_user/list/" in it })
    }

    @Test
    fun theMomentsOfAnAudioPostAreListedInItsPopup() {
        // Two moments are returned, so the player's moment count reads 2 once they have loaded.
        backend.setData(Urls.GET_ALL_SPLEND_MOMENT, "[{\"id\":1,\"relationName\":\"乐乐妈\",\"content\":\"这段真好听\",\"factTime\":12,\"type\":3}," +
                "{\"id\":2,\"relationName\":\"朵朵爸\",\"content\":\"孩子笑出了声\",\"factTime\":30,\"type\":4}]")
        IntentHelper.showPostDetailAudioPlayerActivity(app, 88)
        val player = launched(PostDetailAudioPlayerActivity::class.java)
        waitUntil { texts(player).contains("2") }
        tap(player, R.id.ll_moment_layout)
        val popup = shadowOf(app).latestPopupWindow.contentView
        // The popup's rows appear over later frames, so the check waits on frames rather than on
        // the backend.
        waitFrames { visibleTexts(popup).containsAll(listOf("乐乐妈", "这段真好听", "朵朵爸", "孩子笑出了声")) }
        // The moments are looked up for the post id the player was opened with.
        assertEquals("postId=88", query(Urls.GET_ALL_SPLEND_MOMENT))
    }

    @Test
    fun aMoodIsChosenBeforeItIsSent() {
        backend.setData(Urls.GET_MOOD_LIST, "[{\"moodId\":1,\"desc\":\"开心\"},{\"moodId\":2,\"desc\":\"平静\"}]")
        backend.setData(Urls.ADD_DYNAMIC_REPLY, "true")
        // The screen is opened for post 88 with type 2. Both values reappear in the body of the
        // reply request.
        IntentHelper.showSetMoodActivity(app, false, 88, 2)
        val mood = launched(SetMoodActivity::class.java)
        waitUntil { texts(mood).contains("平静") }
        tap(mood, R.id.tv_btn)
        // Sending before a mood is picked only shows "请选择心情" (please choose a mood) and sends
        // nothing.
        assertEquals("请选择心情", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // Row 1 is the second mood, "平静", whose moodId is 2.
        tapRow(mood.findViewById(R.id.rv_mood), 1)
        mood.findViewById<EditText>(R.id.et_content).setText("陪孩子读完了一本书")
        tap(mood, R.id.tv_btn)
        // The screen finishes after the reply request succeeds, so the body can be read right
        // away.
        waitUntil { mood.isFinishing }
        val body = backend.getRequests(Urls.ADD_DYNAMIC_REPLY)[0].jsonBody()
        assertEquals(2, body.getIntValue("moodId"))
        assertEquals(88, body.getIntValue("postId"))
        assertEquals(2, body.getIntValue("type"))
        assertEquals("陪孩子读完了一本书", body.getString("content"))
    }

    @Test
    fun materialIsUploadedUnderTheSubTagChosenInThePicker() {
        backend.setData(Urls.LIBRARY_CONTENT_UPLOAD, "true")
        val form = filledMaterialForm()
        tap(form, R.id.sl_submit_btn)
        // Without a sub-tag, submitting only shows "请选择分类" (please choose a category).
        assertEquals("请选择分类", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        val picker = chooseFirstSubTag(form)
        // Choosing the sub-tag closes the picker dialog.
        assertTrue(!picker.isShowing)
        tap(form, R.id.sl_submit_btn)
        waitUntil { backend.getRequests(Urls.LIBRARY_CONTENT_UPLOAD).isNotEmpty() }
        val body = backend.getRequests(Urls.LIBRARY_CONTENT_UPLOAD)[0].jsonBody()
        // The tag tree has tag 1 with one child, 11. Picking row 0 in both lists gives tagId 11.
        assertEquals(11, body.getIntValue("tagId"))
        assertEquals(1, body.getIntValue("type"))
        assertEquals("三只小猪教案", body.getString("title"))
        settle()
        // The success toast says the upload went through and is waiting for manual review.
        assertEquals("上传成功，正在人工审核...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    /** The material form opened from its entry, with its title and text filled in. */
    private fun filledMaterialForm(): SendMaterialActivity {
        // A one-level tree: tag 1 "绘本" with a single sub-tag, 11 "故事".
        backend.setData(Urls.LIBRARY_TAG_TREE, "[{\"id\":1,\"content\":\"绘本\",\"children\":[{\"id\":11,\"content\":\"故事\"}]}]")
        IntentHelper.showSendMaterialActivity(app)
        val form = launched(SendMaterialActivity::class.java)
        form.findViewById<EditText>(R.id.et_title).setText("三只小猪教案")
        form.findViewById<EditText>(R.id.et_content).setText("讲故事前先问问孩子")
        return form
    }

    /** Opens the form's tag picker and chooses the first sub-tag of the first tag. */
    private fun chooseFirstSubTag(form: SendMaterialActivity): android.app.Dialog {
        tap(form, R.id.to_select_tag)
        // The picker is the latest dialog. Its lists are populated only after settling.
        val picker = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        settle()
        // Collects every RecyclerView under a view, depth first in child order. Index 0 is the
        // first list found and index 1 the second.
        fun lists(v: android.view.View): List<RecyclerView> = if (v is RecyclerView) listOf(v)
            else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList()
        // The tree is walked again after the first tap, so the second lookup sees the sub-tag list
        // as it stands after the tag was chosen.
        tapRow(lists(picker.window!!.decorView)[0], 0)
        tapRow(lists(picker.window!!.decorView)[1], 0)
        return picker
    }

    /** The material form filled in, its sub-tag chosen and [pictures] picked. */
    private fun pictureMaterialForm(vararg pictures: String): SendMaterialActivity {
        val form = filledMaterialForm()
        chooseFirstSubTag(form)
        // Opens the picker for the material's pictures; it is answered with the given file paths.
        tap(form, R.id.iv_add_image_btn)
        answerPicker(form, android.content.Intent().putStringArrayListExtra("result", arrayListOf(*pictures)))
        return form
    }

    @Test
    fun aMaterialWhosePictureFailsToUploadIsNotSent() {
        // Any picture upload under resource/post is answered with HTTP 500 and an empty body.
        backend.setResponse("%s/resource/post/%s/%s", 500, "")
        val form = pictureMaterialForm(picture().absolutePath)
        tap(form, R.id.sl_submit_btn)
        // The failed picture upload must show "图片上传失败" (picture upload failed). After that, no
        // content request is sent and the progress dialog is removed.
        waitUntil(20000) { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "图片上传失败" }
        settle()
        assertTrue(backend.getRequests(Urls.LIBRARY_CONTENT_UPLOAD).isEmpty())
        assertEquals(null, form.supportFragmentManager.findFragmentByTag("showProgressDialog"))
    }

    @Test
    fun aPickedPictureThatCannotBeCompressedEndsTheSubmit() {
        val gone = picture()
        val form = pictureMaterialForm(gone.absolutePath)
        // The file is deleted after it was picked but before submit. Compressing it then fails
        // with "压缩图片失败" (compressing the picture failed), the submit stops and the progress dialog
        // is removed.
        gone.delete()
        tap(form, R.id.sl_submit_btn)
        waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "压缩图片失败" }
        settle()
        assertEquals(null, form.supportFragmentManager.findFragmentByTag("showProgressDialog"))
        assertTrue(backend.getRequests(Urls.LIBRARY_CONTENT_UPLOAD).isEmpty())
    }

    @Test
    fun aMaterialSentAgainWithOneMorePictureGivesEachPictureItsOwnUrl() {
        // The first submit reaches the content upload and gets a business failure, 5001, so the
        // form stays open with its uploaded picture.
        backend.setResponse(Urls.LIBRARY_CONTENT_UPLOAD, com.ixtanex.kangarooread.backend.BackendStandIn.failure(5001, "请稍后再试"))
        val form = pictureMaterialForm(picture().absolutePath)
        tap(form, R.id.sl_submit_btn)
        waitUntil(20000) { backend.getRequests(Urls.LIBRARY_CONTENT_UPLOAD).isNotEmpty() }
        settle()
        backend.setData(Urls.LIBRARY_CONTENT_UPLOAD, "true")
        // A PNG is added as a second picture so that the two uploads can be told apart by their
        // file endings.
        val png = java.io.File(app.cacheDir, "page.png").apply { outputStream().use { android.graphics.Bitmap.createBitmap(40, 30,
            android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } }
        tap(form, R.id.iv_add_image_btn)
        answerPicker(form, android.content.Intent().putStringArrayListExtra("result", arrayListOf(png.absolutePath)))
        tap(form, R.id.sl_submit_btn)
        waitUntil(20000) { backend.getRequests(Urls.LIBRARY_CONTENT_UPLOAD).size == 2 }
        val urls = backend.getRequests(Urls.LIBRARY_CONTENT_UPLOAD)[1].jsonBody().getJSONArray("materialList")
        // The second submit must send two entries in pick order: the JPEG's URL first, then the
        // PNG's. A URL reused from the first try would break the ending check.
        assertTrue(urls.toString(), urls.getString(0).endsWith(".jpg") && urls.getString(1).endsWith(".png"))
    }

    @Test
    fun aBookListIsRenamedKeepingItsCover() {
        // The list's current cover is sent back unchanged with the new title.
        backend.setData(String.format(Urls.GET_BOOK_LIST_INFO, 9), "{\"title\":\"睡前书单\",\"introduction\":\"十本\",\"coverPicture\":\"http://img/c.jpg\"}")
        backend.setData(Urls.EDIT_BOOK_LIST, "true")
        IntentHelper.showBookListEditActivity(app, 9)
        val edit = launched(BookListEditActivity::class.java)
        waitUntil { edit.findViewById<EditText>(R.id.et_title).text.toString() == "睡前书单" }
        edit.findViewById<EditText>(R.id.et_title).setText("")
        tap(edit, R.id.btn)
        // An emptied title only shows "请输入书单标题" (please enter a book list title) and sends
        // nothing.
        assertEquals("请输入书单标题", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        edit.findViewById<EditText>(R.id.et_title).setText("午睡书单")
        tap(edit, R.id.btn)
        waitUntil { edit.isFinishing }
        val body = backend.getRequests(Urls.EDIT_BOOK_LIST)[0].jsonBody()
        assertEquals(9, body.getIntValue("bookListId"))
        assertEquals("午睡书单", body.getString("title"))
        assertEquals("http://img/c.jpg", body.getString("coverPicture"))
    }

    @Test
    fun aLocalDraftIsSavedListedAndReopensTheComposer() {
        // A 64-byte file named r.mp3 is written under the app's external "audio" dir. The composer
        // is opened with that same name, and the reopened draft is expected to show the audio row.
        java.io.File(app.getExternalFilesDir("audio"), "r.mp3").writeBytes(ByteArray(64))
        backend.setData(Urls.GET_ALL_POST_DRAFTS_LIST, "[{\"id\":4,\"content\":\"服务器上的草稿\"}]")
        IntentHelper.showSendPostActivity(IntentHelper.getReadStatisticsRecordPostParams(3, 0, 2, 0, 0, 3, 15, "r.mp3"))
        val composer = launched(SendPostV2Activity::class.java)
        composer.findViewById<EditText>(R.id.et_content).setText("读到第五页")
        // Saving the draft closes the composer. The draft is listed next to the server draft, so
        // it is kept on the device.
        tap(composer, R.id.tv_save_draft)
        waitUntil { composer.isFinishing }

        IntentHelper.showDraftBoxActivity(app)
        val box = launched(DraftBoxActivity::class.java)
        waitUntil { texts(box).contains("服务器上的草稿") }
        assertTrue(texts(box).contains("读到第五页"))
        // The edit button of row 0 reopens the local draft, with its text and its audio.
        tapRow(box.findViewById(R.id.recyclerView), 0, R.id.btn_edit)
        val again = launched(SendPostV2Activity::class.java)
        assertEquals("读到第五页", again.findViewById<EditText>(R.id.et_content).text.toString())
        assertTrue(again.findViewById<android.view.View>(R.id.ll_audio).isShown)
    }

    @Test
    fun applyingToCreateACircleUploadsTheCoverAndSendsTheForm() {
        // The enrollment detail answers status 10. The form then opens for a new application, with
        // the "申请成立圈子" heading.
        backend.setData(Urls.CIRCLE_ENROLL_DETAIL, "{\"status\":10}")
        backend.setData(Urls.COMMIT_CIRCLE, "true")
        IntentHelper.showCreateCircleActivity(app)
        val form = launched(CreateCircleActivity::class.java)
        assertTrue(texts(form).contains("申请成立圈子"))
        form.findViewById<EditText>(R.id.et_title).setText("周末故事会")
        tap(form, R.id.btn)
        // Submitting without a cover only shows "请先选择图片" (please choose a picture first).
        assertEquals("请先选择图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        tap(form, R.id.sd_img)
        answerPicker(form, android.content.Intent().putStringArrayListExtra("result", arrayListOf(picture().absolutePath)))
        form.findViewById<EditText>(R.id.et_content).setText("每周六讲故事")
        form.findViewById<EditText>(R.id.et_des).setText("适合三到六岁")
        // Choosing free makes the form send enrollPrice "0".
        tap(form, R.id.rb_free_btn)
        // the circle's city is picked from the hot cities of the city chooser
        backend.setData(Urls.HOT_CITY_LOCATION, "[{\"city\":\"杭州\",\"province\":\"浙江\",\"latitude\":30.2,\"longitude\":120.1}]")
        tap(form, R.id.et_native_place)
        val cities = launched(ChooseCityActivity::class.java)
        // Picking the first hot city closes the chooser and writes province, a space and city into
        // the form field. The city alone is sent.
        tapRow(cities.findViewById(R.id.rv_hot), 0)
        assertTrue(cities.isFinishing)
        assertEquals("浙江 杭州", form.findViewById<android.widget.TextView>(R.id.et_native_place).text.toString())
        tap(form, R.id.btn)
        waitUntil(20000) { backend.getRequests(Urls.COMMIT_CIRCLE).isNotEmpty() }
        val body = backend.getRequests(Urls.COMMIT_CIRCLE)[0].jsonBody()
        assertEquals("周末故事会", body.getString("title"))
        assertEquals("0", body.getString("enrollPrice"))
        assertEquals("杭州", body.getString("city"))
        // The cover is uploaded under resource/post before the form is sent, and its address is
        // then sent as coverPic.
        assertTrue(body.getString("coverPic"), body.getString("coverPic").contains("resource/post/"))
    }

    @Test
    fun aRejectedApplicationShowsTheReasonAndReopensTheFormForThatCircle() {
        // status false with a reason marks a rejected application; the reason text is shown on the
        // result screen.
        backend.setData(Urls.CIRCLE_ENROLL_RESULT, "{\"circleId\":12,\"status\":false,\"reason\":\"简介过于简单\"}")
        IntentHelper.showCreateCircleResultActivity(app, 12)
        val result = launched(CreateCircleResultActivity::class.java)
        waitUntil { texts(result).contains("简介过于简单") }
        assertTrue(texts(result).containsAll(listOf("圈子审核结果", "申请未通过", "重新申请")))
        assertEquals("circleId=12", query(Urls.CIRCLE_ENROLL_RESULT))
        tap(result, R.id.btn)
        val again = nextStarted(result)!!
        assertEquals(CreateCircleActivity::class.java.name, again.component!!.className)
        // Applying again opens the create-circle form with the circle id as the int extra "id".
        assertEquals(12, again.getIntExtra("id", 0))
    }

    @Test
    fun aCircleOwnerAddsAManagerWithATitle() {
        // The existing manager, user 20, is listed first. User 21 is the one added as a new
        // manager.
        backend.setData(Urls.CIRCLE_DETAIL, "{\"id\":12,\"userCircleHostList\":[{\"userId\":20,\"userName\":\"小林\",\"title\":\"管理员\"}]}")
        backend.setData(Urls.SEARCH_CIRCLE_USER, "[{\"id\":21,\"nickname\":\"阿美\"}]")
        backend.setData(Urls.SET_USER_ADMIN, "true")
        IntentHelper.showAddManagerActivity(app, 12)
        val managers = launched(AddManagerActivity::class.java)
        waitUntil { texts(managers).contains("小林") }
        managers.findViewById<android.view.View>(R.id.iv_add).performClick()
        val search = Robolectric.buildActivity(SearchCircleMemberActivity::class.java, nextStarted(managers)).setup().get()
        waitUntil { texts(search).contains("阿美") }
        // Row 1 of the search list, not row 0, is tapped to open the title editor for user 21.
        tapRow(search.findViewById(R.id.recyclerView), 1)
        val title = Robolectric.buildActivity(EditCircleManagerTitleActivity::class.java, nextStarted(search)).setup().get()
        title.findViewById<EditText>(R.id.et_name).setText("故事姐姐")
        tap(title, R.id.tv_actionbar_right)
        // Confirming the title sends circle, user and title in one request.
        waitUntil { backend.getRequests(Urls.SET_USER_ADMIN).isNotEmpty() }
        val body = backend.getRequests(Urls.SET_USER_ADMIN)[0].jsonBody()
        assertEquals(12, body.getIntValue("circleId"))
        assertEquals(21, body.getIntValue("userId"))
        assertEquals("故事姐姐", body.getString("title"))
    }

    @Test
    fun cancellingTheCircleMenuOpensNoScreen() {
        backend.setData(Urls.CIRCLE_DETAIL, "{\"id\":12,\"title\":\"绘本圈\",\"addFlag\":true}")
        IntentHelper.showCircleDataActivity(app, 12)
        val data = launched(CircleDataActivity::class.java)
        tap(data, R.id.tv_actionbar_right)
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.tv_cancel_follow).performClick()
        settle()
        // Tapping cancel in the menu popup must start no activity at all.
        assertEquals(null, nextStarted(data))
    }

    @Test
    fun enrollingInAPaidActivityCreatesTheOrderAndStaysUnpaid() {
        // payAmount 20 is shown on the order screen as "¥ 20". addCircleFlag true lets the enroll
        // button lead to that screen.
        backend.setData(Urls.GET_ACTIVITY_DETAIL, "{\"id\":40,\"title\":\"亲子手工课\",\"type\":3,\"circleId\":12,\"addCircleFlag\":true,\"payAmount\":20}")
        backend.setData(Urls.CHECK_REFER, "true")
        backend.setData(Urls.TO_BUY_CAMPAIGN_ACTIVITY, "{\"title\":\"亲子手工课\",\"payAmount\":20}")
        backend.setData(Urls.ACTIVITY_CREATE_ORDER, "{\"orderId\":77,\"orderType\":\"28\",\"free\":false}")
        backend.setData(Urls.ACTIVITY_PAY_ALIPAY, "{\"orderInfo\":\"app_id=1&out_trade_no=77\"}")
        IntentHelper.showOfflineActivityDetailActivity(app, 40)
        val detail = launched(OfflineActivityDetailActivity::class.java)
        waitUntil { texts(detail).contains("亲子手工课") }
        tap(detail, R.id.btn_not_apply)
        // The order screen is started asynchronously, so the test waits for it before picking it
        // up.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val order = launched(CreateActivityOrderActivity::class.java)
        waitUntil { texts(order).contains("¥ 20") }
        tap(order, R.id.btn)
        waitUntil { backend.getRequests(Urls.ACTIVITY_CREATE_ORDER).isNotEmpty() }
        assertEquals(40, backend.getRequests(Urls.ACTIVITY_CREATE_ORDER)[0].jsonBody().getIntValue("activityId"))
        // The pay popup is read as soon as the order request exists, without waiting for it to
        // show.
        val pay = shadowOf(app).latestPopupWindow.contentView
        pay.findViewById<android.view.View>(R.id.rl_alipay).performClick()
        pay.findViewById<android.view.View>(R.id.tv_pay).performClick()
        waitUntil { backend.getRequests(Urls.ACTIVITY_PAY_ALIPAY).isNotEmpty() }
        assertEquals(77, backend.getRequests(Urls.ACTIVITY_PAY_ALIPAY)[0].jsonBody().getIntValue("orderId"))
        settle()
        assertTrue(PayAppLink.getSent().isNotEmpty())
        // Without a payment result, the order screen stays open.
        assertTrue(!order.isFinishing)
    }

    @Test
    fun aManagerCreatesACircleTopicWithACover() {
        backend.setData(Urls.ADD_CIRCLE_TOPIC, "55")
        IntentHelper.showChooseActivityTypeActivity(app, 12)
        val choose = launched(ChooseActivityTypeActivity::class.java)
        tap(choose, R.id.iv_online)
        val topic = launched(AddTopicActivity::class.java)
        topic.findViewById<EditText>(R.id.et_title).setText("睡前故事")
        tap(topic, R.id.btn)
        // A title without an intro only shows "请输入话题简介" (please enter a topic intro).
        assertEquals("请输入话题简介", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        topic.findViewById<EditText>(R.id.et_content).setText("每晚一本")
        tap(topic, R.id.ll_add_image)
        // The cover picker is answered with "result_uri", the single-pick extra.
        answerPicker(topic, android.content.Intent().putExtra("result_uri", android.net.Uri.fromFile(picture()).toString()))
        tap(topic, R.id.btn)
        waitUntil(20000) { backend.getRequests(Urls.ADD_CIRCLE_TOPIC).isNotEmpty() }
        val body = backend.getRequests(Urls.ADD_CIRCLE_TOPIC)[0].jsonBody()
        assertEquals(12, body.getIntValue("circleId"))
        assertEquals("睡前故事", body.getString("name"))
        // The cover is uploaded first, and its full address is sent as coverPic.
        assertTrue(body.getString("coverPic"), body.getString("coverPic").startsWith("http"))
    }

    @Test
    fun aStoryCornerFoundByNameBecomesTheActivityPlace() {
        backend.setData(Urls.ORGANIZATION_SEARCH_NAME, "[{\"id\":3,\"title\":\"西湖图书馆故事角\"}]")
        IntentHelper.showCreateCircleActivityActivity(app, 12)
        val form = launched(CreateCircleActivityActivity::class.java)
        // The official address has to be chosen before the address field opens the story-corner
        // search.
        tap(form, R.id.rb_offical_address)
        tap(form, R.id.et_address)
        val search = launched(SearchStoryCornerActivity::class.java)
        search.findViewById<android.widget.AutoCompleteTextView>(R.id.et_search).setText("图书馆")
        tap(search, R.id.tv_search_btn)
        waitUntil { texts(search).contains("西湖图书馆故事角") }
        // The query must carry the typed name percent-encoded.
        assertTrue(query(Urls.ORGANIZATION_SEARCH_NAME), query(Urls.ORGANIZATION_SEARCH_NAME).contains("name=%E5%9B%BE%E4%B9%A6%E9%A6%86"))
        tapRow(search.findViewById(R.id.recyclerView), 0)
        // Choosing a result closes the search and writes the corner's title into the form's
        // address.
        assertTrue(search.isFinishing)
        assertEquals("西湖图书馆故事角", form.findViewById<android.widget.TextView>(R.id.et_address).text.toString())
    }

    @Test
    fun aClockInOnACircleTopicIsPostedToTheCircleWithTheTopic() {
        // addCircleFlag true lets the member clock in. The topic is of type 1.
        backend.setData(Urls.GET_CIRCLE_TOPIC_DETAIL, "{\"id\":7,\"type\":1,\"name\":\"每日共读\",\"addCircleFlag\":true}")
        backend.setData(Urls.CIRCLE_TOPIC_TALK_TALK, "[]")
        IntentHelper.showCircleTopicDetailActivity(app, 12, 7, "绘本圈")
        val topic = launched(CircleTopicDetailActivity::class.java)
        waitUntil { texts(topic).contains("每日共读") }
        assertTrue(query(Urls.GET_CIRCLE_TOPIC_DETAIL), query(Urls.GET_CIRCLE_TOPIC_DETAIL).contains("topicId=7"))
        tap(topic, R.id.tv_btn)
        // The clock-in popup's picture-homework entry opens the composer for circle 12 and topic
        // 7.
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.rl_pic_homework).performClick()
        val composer = launched(SendPostV2Activity::class.java)
        composer.findViewById<EditText>(R.id.et_content).setText("今天读了《好饿的毛毛虫》")
        tap(composer, R.id.tv_send)
        waitUntil { backend.getRequests(Urls.PUBLISH_CIRCLE_POST).isNotEmpty() }
        val body = backend.getRequests(Urls.PUBLISH_CIRCLE_POST)[0].jsonBody()
        assertEquals(12, body.getIntValue("circleId"))
        assertEquals(7, body.getIntValue("circleTopicId"))
        // A clock-in on a circle topic is sent with postSource 11.
        assertEquals(11, body.getIntValue("postSource"))
    }

    @Test
    fun aTopicFromTheSquareTakesAReply() {
        backend.setData(Urls.TOPIC_SQUARE_RECOMMEND_LIST, "[]")
        // attendCount 8 is shown as "8人正在讨论" (8 people discussing).
        backend.setData(Urls.TOPIC_SQUARE_ALL, "[{\"topicId\":6,\"title\":\"孩子几岁开始识字\",\"attendCount\":8}]")
        // the member has taken a side and not replied yet: the reply button shows
        backend.setData(String.format(Urls.TOPIC_DETAIL, 6), "{\"topicId\":6,\"title\":\"孩子几岁开始识字\",\"content\":\"说说你的看法\"," +
                "\"optionList\":[{\"topicOptionId\":1,\"content\":\"越早越好\",\"selected\":true,\"supportedRatio\":0.6}," +
                "{\"topicOptionId\":2,\"content\":\"顺其自然\",\"supportedRatio\":0.4}]}")
        backend.setData(Urls.ATTEND_TOPIC, "true")
        IntentHelper.showTopicSquareActivity(app)
        val square = launched(TopicSquareActivity::class.java)
        waitUntil { texts(square).contains("8人正在讨论") }
        // Row 1 is tapped on its topic item view to open topic 6.
        tapRow(square.findViewById(R.id.recyclerView), 1, R.id.ll_topic_item)
        val topic = launched(TopicDetailActivity::class.java)
        waitUntil { texts(topic).contains("说说你的看法") }
        tap(topic, R.id.tv_reply)
        val input = topic.supportFragmentManager.fragments.filterIsInstance<TextInputFragment>().single().requireView()
        input.findViewById<EditText>(R.id.input_text).setText("三岁就可以")
        input.findViewById<android.view.View>(R.id.enter_text).performClick()
        waitUntil { backend.getRequests(Urls.ATTEND_TOPIC).isNotEmpty() }
        val body = backend.getRequests(Urls.ATTEND_TOPIC)[0].jsonBody()
        // The topic id is sent as a string.
        assertEquals("6", body.getString("topicId"))
        assertEquals("三岁就可以", body.getString("topicReply"))
    }

    @Test
    fun aCreatorPostOpensFromTheCreatorList() {
        backend.setData(Urls.GET_TAG_LIST, "[]")
        backend.setData(Urls.FIRST_PAGE_TYPE, "{\"writerPage\":[{\"id\":31,\"title\":\"给孩子选绘本的三个办法\"}]}")
        backend.setData(Urls.REPLY_LIST, "[]")
        backend.setData(Urls.SHOW_CREATE_WRITE_DETAIL, "{\"createWritePostVo\":{\"title\":\"给孩子选绘本的三个办法\"}," +
                "\"pushVo\":[{\"id\":32,\"title\":\"下一篇\"}]}")
        IntentHelper.showCreatorListActivity(app)
        val list = launched(CreatorListActivity::class.java)
        waitUntil { texts(list).contains("给孩子选绘本的三个办法") }
        val rows = list.supportFragmentManager.fragments.first { it.isVisible }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Opens the first row whose view type is below 256, which must be the creator post 31.
        tapRow(rows, (0 until rows.adapter!!.itemCount).first { rows.adapter!!.getItemViewType(it) < 256 })
        val pager = launched(CreatorViewPagerActivity::class.java)
        waitUntil { backend.getRequests(Urls.SHOW_CREATE_WRITE_DETAIL).isNotEmpty() }
        assertEquals("postId=31", query(Urls.SHOW_CREATE_WRITE_DETAIL))
        // The detail's pushVo entry, "下一篇", is shown in the pager once the detail has loaded.
        waitUntil { texts(pager).contains("下一篇") }
    }

    @Test
    fun chosenInterestTagsAreSent() {
        backend.setData(Urls.USER_FEATURE_TAGS, "[{\"id\":1,\"name\":\"选书\"},{\"id\":2,\"name\":\"共读\"}]")
        backend.setData(Urls.COMMIT_MY_FEATURE, "true")
        IntentHelper.showCreatorIdeaActivity(app)
        val idea = launched(CreatorIdeaActivity::class.java)
        // The two loaded tags are shown, plus "其他" (other).
        waitUntil { texts(idea).containsAll(listOf("选书", "共读", "其他")) }
        // Child 1 of the flow layout is the second tag, id 2, so the request sends tagIds [2].
        idea.findViewById<TagFlowLayout>(R.id.flowlayout).getChildAt(1).performClick()
        tap(idea, R.id.tv_btn)
        waitUntil { backend.getRequests(Urls.COMMIT_MY_FEATURE).isNotEmpty() }
        assertEquals(listOf(2), backend.getRequests(Urls.COMMIT_MY_FEATURE)[0].jsonBody().getJSONArray("tagIds").toJavaList(Int::class.java))
    }

    @Test
    fun nearbyShowsActivitiesAndCircles() {
        backend.setData(Urls.SEARCH_NEAR_ACTIVITY, "[{\"id\":40,\"title\":\"亲子手工课\"}]")
        backend.setData(Urls.SEARCH_NEAR_CIRCLE, "[{\"id\":12,\"title\":\"绘本圈\"}]")
        backend.setData(Urls.SEARCH_NEAR_ORGANIZATION, "[]")
        IntentHelper.showLocationHomeActivity(app, 0)
        val near = launched(LocationHomeActivity::class.java)
        waitUntil { texts(near).contains("亲子手工课") }
        // Switching to the circle tab shows the nearby circles.
        tap(near, R.id.fl_circle)
        waitUntil { texts(near).contains("绘本圈") }
    }

    /** Answers the date picker and then the time picker that the field opens. */
    private fun pickTime(form: android.app.Activity, id: Int, y: Int, m: Int, d: Int, h: Int, min: Int) {
        // Tapping the field opens a date picker and, after it is confirmed, a time picker. Both
        // are answered in that order.
        tap(form, id)
        val date = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        // DatePickerDialog months count from 0, so month 3 goes in as 2.
        date.updateDate(y, m - 1, d)
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The time picker appears only after the date confirm has settled.
        settle()
        val time = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.TimePickerDialog
        time.updateTime(h, min)
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** Picks the cover and one detail image (and the group's QR code) an activity form asks for. */
    private fun pickActivityImages(form: android.app.Activity, qrCode: Boolean) {
        if (qrCode) {
            val qr = java.io.File(app.cacheDir, "qr.jpg").absolutePath
            // Writes a 300×300 QR code image to qr.jpg, which serves as the group's QR picture.
            com.ixtanex.kangarooread.utils.QRCodeUtil.createQRImage("https://group.invite/42", 300, 300, null, qr)
            tap(form, R.id.sd_qrcode)
            // The QR picker is answered with a path list. The cover picker further down is
            // answered with a single "result_uri".
            answerPicker(form, android.content.Intent().putStringArrayListExtra("result", arrayListOf(qr)))
        }
        tap(form, R.id.sd_avatar_image)
        answerPicker(form, android.content.Intent().putExtra("result_uri", android.net.Uri.fromFile(picture()).toString()))
        // Row 0 of the detail-image list opens the picker for one detail image.
        tapRow(form.findViewById(R.id.rv_activity_details), 0)
        answerPicker(form, android.content.Intent().putStringArrayListExtra("result", arrayListOf(picture().absolutePath)))
    }

    /** Taps submit until the uploads are done and the form asks for confirmation, then confirms. */
    private fun submitAndConfirm(form: androidx.appcompat.app.AppCompatActivity) {
        // Submit is tapped again on every check until the confirmation dialog is added. An early
        // tap can come before the uploads are done and leave no dialog.
        waitUntil(20000) { tap(form, R.id.submit_btn); form.supportFragmentManager.findFragmentByTag("CommonDialogFragment") != null }
        // Confirms the dialog in the given fragment manager.
        dialogOk(form.supportFragmentManager)
        settle()
    }

    /**
     * A JSON fragment shared by the result answers. Each test wraps it in braces with its own
     * topic fields. The tests that open the form for editing change status 0 to 10.
     */
    private val reviewed = "\"status\":0,\"name\":\"亲子手工课\",\"description\":\"做灯笼\",\"startEnrollTime\":\"1803000000000\"," +
            "\"endEnrollTime\":\"1803000000000\",\"activityTime\":\"1803000000000\",\"activityStopTime\":\"1803000000000\"," +
            "\"maxEnrollNum\":\"\",\"coverPic\":\"http://img/c.jpg\",\"detailImageUrlList\":[\"http://img/d.jpg\"],\"teacherUserIdList\":[]"

    @Test
    fun anOfflineActivityIsSubmittedAtAStoryCornerAndShowsItsReview() {
        backend.setData(Urls.ORGANIZATION_SEARCH_NAME, "[{\"id\":3,\"title\":\"西湖图书馆故事角\",\"city\":\"杭州\"}]")
        backend.setData(Urls.ADD_CIRCLE_TOPIC_V2, "60")
        // The result lookup is expected to use the topic id 60 that the submit answered with.
        backend.setData(Urls.CIRCLE_TOPIC_RESULT, "{$reviewed,\"circleTopicId\":60,\"organizationId\":3,\"organizationTitle\":\"西湖图书馆故事角\"}")
        IntentHelper.showChooseActivityTypeActivity(app, 12)
        tap(launched(ChooseActivityTypeActivity::class.java), R.id.iv_offline)
        val form = launched(CreateCircleActivityActivity::class.java)
        form.findViewById<EditText>(R.id.et_title).setText("亲子手工课")
        form.findViewById<EditText>(R.id.et_desc).setText("做灯笼")
        form.findViewById<EditText>(R.id.et_normal_amount).setText("20")
        form.findViewById<EditText>(R.id.et_vip_amount).setText("15")
        // Enrollment opens and closes before the activity start time is picked, so the first
        // submit is missing only that start time.
        pickTime(form, R.id.tv_choose_apply_start_times, 2027, 3, 1, 9, 0)
        pickTime(form, R.id.tv_choose_apply_end_times, 2027, 3, 5, 18, 30)
        tap(form, R.id.submit_btn)
        // The toast asks for the activity start time.
        assertEquals("请选择活动开始时间", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        pickTime(form, R.id.tv_choose_activity_start_times, 2027, 3, 6, 9, 7)
        // The form shows the picked time zero-padded.
        assertEquals("2027年03月06日 09 : 07", form.findViewById<android.widget.TextView>(R.id.tv_choose_activity_start_times).text.toString())
        tap(form, R.id.rb_no_limit)
        tap(form, R.id.rb_offical_address)
        tap(form, R.id.et_address)
        val search = launched(SearchStoryCornerActivity::class.java)
        search.findViewById<android.widget.AutoCompleteTextView>(R.id.et_search).setText("图书馆")
        tap(search, R.id.tv_search_btn)
        waitUntil { texts(search).contains("西湖图书馆故事角") }
        tapRow(search.findViewById(R.id.recyclerView), 0)
        pickActivityImages(form, true)
        submitAndConfirm(form)
        waitUntil(20000) { backend.getRequests(Urls.ADD_CIRCLE_TOPIC_V2).isNotEmpty() }
        val body = backend.getRequests(Urls.ADD_CIRCLE_TOPIC_V2)[0].jsonBody()
        assertEquals(12, body.getIntValue("circleId"))
        assertEquals("亲子手工课", body.getString("name"))
        // The body sends the same time unpadded, with seconds set to 00. For example, 9:07 becomes
        // "9:7:00".
        assertEquals("2027-3-6 9:7:00", body.getString("activityTime"))
        // An enrollment end of 18:30 goes out as "18:30:00".
        assertEquals("2027-3-5 18:30:00", body.getString("endEnrollTime"))
        assertEquals(3, body.getIntValue("organizationId"))
        // The city comes from the chosen story corner's search result.
        assertEquals("杭州", body.getString("city"))
        // The normal amount, 20, is sent as salePrice; the member price typed as 15 is not.
        assertEquals("20", body.getString("salePrice"))
        // The QR picture is uploaded under resource/qr/, separately from the cover.
        assertTrue(body.getString("qrCodeImageUrl"), body.getString("qrCodeImageUrl").contains("resource/qr/"))
        assertTrue(body.getString("coverPic"), body.getString("coverPic").contains("resource/post/"))
        assertEquals(1, body.getJSONArray("detailImageUrlList").size)
        // After the submit, the form shows the review-pending text loaded from the result request.
        waitUntil { texts(form).contains("审核中，工作日10点、18点各审核一次，周末不审核，请耐心等待") }
        assertTrue(query(Urls.CIRCLE_TOPIC_RESULT), query(Urls.CIRCLE_TOPIC_RESULT).contains("topicId=60"))
    }

    @Test
    fun aFreeOnlineActivityWithoutAGroupIsSubmittedAndShowsItsReview() {
        backend.setData(Urls.ADD_ONLINE_TOPIC, "61")
        backend.setData(Urls.ONLINE_TOPIC_RESULT, "{$reviewed,\"circleTopicId\":61}")
        IntentHelper.showChooseActivityTypeActivity(app, 12)
        tap(launched(ChooseActivityTypeActivity::class.java), R.id.iv_online_activity)
        val form = launched(CreateOnlineActivityActivity::class.java)
        form.findViewById<EditText>(R.id.et_title).setText("线上共读营")
        form.findViewById<EditText>(R.id.et_desc).setText("每晚八点连麦")
        pickTime(form, R.id.tv_choose_apply_start_times, 2027, 3, 1, 9, 0)
        pickTime(form, R.id.tv_choose_apply_end_times, 2027, 3, 5, 18, 30)
        pickTime(form, R.id.tv_choose_activity_start_times, 2027, 3, 6, 20, 0)
        pickTime(form, R.id.tv_choose_activity_end_times, 2027, 3, 20, 21, 0)
        tap(form, R.id.rb_have_limit)
        // With a limit chosen, 0 is refused as an upper limit.
        form.findViewById<EditText>(R.id.et_enroll_count).setText("0")
        tap(form, R.id.rb_free)
        tap(form, R.id.rb_need_not_enter_group)
        tap(form, R.id.submit_btn)
        // The toast asks for the upper limit on participants.
        assertEquals("请输入人数上限", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.et_enroll_count).setText("30")
        pickActivityImages(form, false)
        submitAndConfirm(form)
        waitUntil(20000) { backend.getRequests(Urls.ADD_ONLINE_TOPIC).isNotEmpty() }
        val body = backend.getRequests(Urls.ADD_ONLINE_TOPIC)[0].jsonBody()
        assertEquals(12, body.getIntValue("circleId"))
        assertEquals("线上共读营", body.getString("name"))
        // A stop time of 21:00 goes out as "21:0:00".
        assertEquals("2027-3-20 21:0:00", body.getString("activityStopTime"))
        assertEquals("30", body.getString("maxEnrollNum"))
        // A free activity without a group sends no price and no QR address.
        assertTrue(!body.containsKey("salePrice") && !body.containsKey("qrCodeImageUrl"))
        assertTrue(body.getString("coverPic"), body.getString("coverPic").contains("resource/post/"))
        waitUntil { texts(form).contains("审核中，工作日10点、18点各审核一次，周末不审核，请耐心等待") }
        assertTrue(query(Urls.ONLINE_TOPIC_RESULT), query(Urls.ONLINE_TOPIC_RESULT).contains("topicId=61"))
    }

    @Test
    fun anOnlineActivityOpenForEditingOffersEveryOption() {
        // The status changed to 10 opens the online form for editing topic 61.
        backend.setData(Urls.ONLINE_TOPIC_RESULT, "{${reviewed.replace("\"status\":0", "\"status\":10")},\"circleTopicId\":61}")
        IntentHelper.showCreateOnlineActivityActivity(app, 12, 61)
        val form = launched(CreateOnlineActivityActivity::class.java)
        waitUntil { backend.getRequests(Urls.ONLINE_TOPIC_RESULT).isNotEmpty() }
        settle()
        // While editing, each of the six choices must be shown. The resource name is the assertion
        // message, so a failure names the missing choice.
        listOf(R.id.rb_free, R.id.rb_pay, R.id.rb_no_limit, R.id.rb_have_limit, R.id.rb_need_not_enter_group, R.id.rb_need_enter_group)
            .forEach { assertTrue(form.resources.getResourceEntryName(it), form.findViewById<android.view.View>(it).isShown) }
    }

    @Test
    fun anOfflineActivityOpenForEditingShowsItsRecordAndEveryOption() {
        // The status changed to 10 opens the offline form for editing topic 60. The form fills its
        // title from the record.
        backend.setData(Urls.CIRCLE_TOPIC_RESULT, "{${reviewed.replace("\"status\":0", "\"status\":10")},\"circleTopicId\":60,\"organizationId\":3,\"organizationTitle\":\"西湖图书馆故事角\"}")
        IntentHelper.showCreateCircleActivityActivity(app, 12, 60)
        val form = launched(CreateCircleActivityActivity::class.java)
        waitUntil { form.findViewById<EditText>(R.id.et_title).text.toString() == "亲子手工课" }
        // All four offline choices must be shown once the record has loaded.
        listOf(R.id.rb_no_limit, R.id.rb_have_limit, R.id.rb_offical_address, R.id.rb_gps_address)
            .forEach { assertTrue(form.resources.getResourceEntryName(it), form.findViewById<android.view.View>(it).isShown) }
    }
}
