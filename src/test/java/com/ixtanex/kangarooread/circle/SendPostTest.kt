/*
 * Drives the post composer through each publish route. openComposer starts SendPostV2Activity
 * through IntentHelper with a parameter map from getPostParams, getCirclePostParams or
 * get2680PostParams. picture writes small JPEGs to the cache, and pickPictures answers the picker
 * with their paths. Each test fills in the text fields and taps tv_send. It then waits for a
 * request at the route's URL, reads the JSON body, and checks the latest toast. With pictures,
 * each one arrives as a PUT by the time the publish request is seen, and imageList holds the image
 * domain plus each PUT's key.
 */
package com.ixtanex.kangarooread.circle

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.circle.activity.SendPostV2Activity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.utils.Constants
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The post composer, opened the way the screens open it (IntentHelper.showSendPostActivity with a
 * parameter map), against the backend stand-in.
 */
class SendPostTest : CommunityTest() {

    /** The composer the program starts for these parameters. */
    private fun openComposer(params: android.util.ArrayMap<String, Any>): SendPostV2Activity {
        IntentHelper.showSendPostActivity(params)
        // The start is read from the application's shadow, where IntentHelper.showSendPostActivity
        // records it.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SendPostV2Activity::class.java.name, intent.component!!.className)
        // setup runs the screen through create, start and resume, so its views exist for the test
        // to fill in.
        return Robolectric.buildActivity(SendPostV2Activity::class.java, intent).setup().get()
    }

    private fun picture(name: String): String {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        // A 40×30 red bitmap saved as JPEG at quality 90 gives a real, decodable image file.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    /** Taps the "add" cell of the picture grid and answers the picker with these files. */
    private fun pickPictures(activity: SendPostV2Activity, vararg paths: String) {
        val grid = activity.findViewById<RecyclerView>(R.id.rv_imagelist)
        // measure(0, 0) passes UNSPECIFIED specs; the layout call then gives the grid a 1080×1000
        // area, so its view holders exist.
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 1000)
        // The last adapter position is the "add" cell; with no pictures yet, it is the only cell.
        grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)!!.itemView.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The picker answer is RESULT_OK with the paths as a string ArrayList under "result".
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", arrayListOf(*paths)))
    }

    @Test
    fun postWithTextAndTwoPicturesIsSentWithThePicturesKeys() {
        backend.setData(Urls.PUBLISH_V2, "321")
        // getPostParams(1, 0) gives the postSource of 1 checked below.
        val activity = openComposer(IntentHelper.getPostParams(1, 0))
        activity.findViewById<EditText>(R.id.et_title).setText("周末共读")
        activity.findViewById<EditText>(R.id.et_content).setText("今天读了两本书")
        pickPictures(activity, picture("a.jpg"), picture("b.jpg"))
        // two pictures and the add cell
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.rv_imagelist).adapter!!.itemCount)

        activity.findViewById<android.view.View>(R.id.tv_send).performClick()
        // A longer wait of 20 seconds, because both picture uploads run before the publish
        // request.
        waitUntil(20000) { backend.getRequests(Urls.PUBLISH_V2).isNotEmpty() }

        val puts = backend.requests.filter { it.method == "PUT" }
        // One PUT per picked picture: two pictures, two PUTs.
        assertEquals(2, puts.size)
        val body = backend.getRequests(Urls.PUBLISH_V2)[0].jsonBody()
        assertEquals("周末共读", body.getString("title"))
        assertEquals("今天读了两本书", body.getString("content"))
        assertEquals(1, body.getIntValue("postSource"))
        val images = body.getJSONArray("imageList").map { it.toString() }
        assertEquals(2, images.size)
        images.forEach { url ->
            assertTrue(url, url.startsWith(Constants.getImageDomain() + "resource/post/"))
            // Removing the image domain leaves the object key, which must match the path of one of
            // the PUTs.
            val key = url.removePrefix(Constants.getImageDomain())
            assertTrue(key, puts.any { it.path.endsWith(key) })
        }
        // Lets the success handling post its toast before the toast is read.
        settle()
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyPostIsRefused() {
        val activity = openComposer(IntentHelper.getPostParams(1, 0))
        // Nothing typed: the send is refused with a toast, and no publish request goes out.
        activity.findViewById<android.view.View>(R.id.tv_send).performClick()
        settle()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.getRequests(Urls.PUBLISH_V2).isEmpty())
    }

    @Test
    fun circleNoticeNeedsATitleAndGoesToTheCircle() {
        val activity = openComposer(IntentHelper.getCirclePostParams(12, "绘本圈", 3))
        activity.findViewById<EditText>(R.id.et_content).setText("周六下午活动改到三点")
        activity.findViewById<android.view.View>(R.id.tv_send).performClick()
        // A circle notice without a title is refused first, before any request is made.
        settle()
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.et_title).setText("时间调整")
        activity.findViewById<android.view.View>(R.id.tv_send).performClick()
        waitUntil { backend.getRequests(Urls.PUBLISH_CIRCLE_POST).isNotEmpty() }
        val body = backend.getRequests(Urls.PUBLISH_CIRCLE_POST)[0].jsonBody()
        // circleId 12 comes from the parameters, and circleMsg is true; postSource is 10 for this
        // route.
        assertEquals(12, body.getIntValue("circleId"))
        assertTrue(body.getBooleanValue("circleMsg"))
        assertEquals(10, body.getIntValue("postSource"))
    }

    @Test
    fun homeworkGoesToTheHomeworkAddressWithItsCourse() {
        // The arguments 5, 66 and 77 come back as campId, campCourseId and campSubCourseId in the
        // body.
        val activity = openComposer(IntentHelper.get2680PostParams(5, 66, 77, "第一课", 0, true))
        activity.findViewById<EditText>(R.id.et_content).setText("作业：读后感")
        activity.findViewById<android.view.View>(R.id.tv_send).performClick()
        waitUntil { backend.getRequests(Urls.PUBLISH_HOMEWORK_V2).isNotEmpty() }
        val body = backend.getRequests(Urls.PUBLISH_HOMEWORK_V2)[0].jsonBody()
        assertEquals(5, body.getIntValue("campId"))
        assertEquals(66, body.getIntValue("campCourseId"))
        assertEquals(77, body.getIntValue("campSubCourseId"))
        settle()
        assertEquals("作业提交成功", ShadowToast.getTextOfLatestToast())
        // After a successful homework submission, the composer finishes itself.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedPublishShowsTheServersMessageAndStays() {
        // The publish answer is a failure with code 31805. Its message becomes the toast, and the
        // composer stays open.
        backend.setResponse(Urls.PUBLISH_V2, com.ixtanex.kangarooread.backend.BackendStandIn.failure(31805, "内容包含敏感词"))
        val activity = openComposer(IntentHelper.getPostParams(1, 0))
        activity.findViewById<EditText>(R.id.et_content).setText("一段文字")
        activity.findViewById<android.view.View>(R.id.tv_send).performClick()
        waitUntil { backend.getRequests(Urls.PUBLISH_V2).isNotEmpty() }
        settle()
        assertEquals("内容包含敏感词", ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing)
    }
}
