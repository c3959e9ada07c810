/*
 * Covers two rating screens that share one pattern: a list whose first row after the headers holds
 * a star strip. serveRatingForm serves a book form with one line whose fourth star carries two
 * tags, and open starts the single-book screen for an id. starsOfFirstLine finds that line's star
 * strip on either screen. One test rates, picks a tag and comments, then reads the sent JSON. One
 * submits unrated and expects no request. One rates a course from its own served form.
 */
package com.ixtanex.kangarooread.score

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.score.activity.CourseScoreActivity
import com.ixtanex.kangarooread.score.activity.SingleBookScoreActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Rating a single book or a course: stars and a comment reach the backend; unrated lines are not sent. */
// a tall screen: the placeholder layouts stack many views above the lists
@Config(qualifiers = "h2000dp")
class RateBookTest : AppTest() {

    @Before
    fun signIn() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
    }

    private fun open(bookId: Int): SingleBookScoreActivity {
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showSingleBookScoreActivity(app, bookId)
        return open(SingleBookScoreActivity::class.java)
    }

    private fun serveRatingForm() {
        val star = """{"content":"%s","tagList":%s}"""
        val tags = """[{"id":41,"tag":"画面好看"},{"id":42,"tag":"故事有趣"}]"""
        // Only the "喜欢" label, fourth of five, gets tags, so tapping index 3 is what reveals them.
        val stars = listOf("很差", "较差", "一般", "喜欢", "非常喜欢").joinToString(",") { star.format(it, if (it == "喜欢") tags else "[]") }
        // score 0 leaves the line unrated until a star is tapped, which unratedBookIsNotSent
        // relies on. The commit path is served too, so a submit gets a reply.
        backend.setData(Urls.GET_BOOK_APPRAISE_DETAIL, """{"bookId":42,"title":"大卫不可以","coverImg":"","advice":"",
            "scoreList":[{"id":1,"title":"孩子喜欢程度","score":0,"starInfoList":[$stars]}]}""")
        backend.setData(Urls.COMMIT_BOOK_APPRAISE, """{"points":0,"content":"","storyTimePoints":0}""")
    }

    /**
     * Takes a plain Activity so the book and course tests can both use it. The row at
     * headerLayoutCount is the first data row after the adapter's header views.
     */
    private fun starsOfFirstLine(activity: android.app.Activity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        val row = list.findViewHolderForAdapterPosition(adapter.headerLayoutCount)!!.itemView
        return row.findViewById(R.id.rv_stars)
    }

    @Test
    fun ratingWithStarsAndACommentReachesTheBackend() {
        serveRatingForm()
        val activity = open(42)
        waitUntil { visibleTexts(activity).contains("孩子喜欢程度") }
        assertTrue(visibleTexts(activity).contains("大卫不可以"))
        // Index 3 is the fourth star. After settle(100), its label "喜欢" must be on screen.
        starsOfFirstLine(activity).findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        settle(100)
        assertTrue(visibleTexts(activity).contains("喜欢"))
        // four stars show their tags; the tapped one is sent
        waitShown(activity, "画面好看", "故事有趣")
        // Child 0 is the first served tag, id 41, hence tagIds must be [41] below.
        activity.findViewById<TagFlowLayout>(R.id.flow_layout).getChildAt(0).performClick()
        activity.findViewById<EditText>(R.id.et).setText("孩子每天都要读")
        activity.findViewById<View>(R.id.submit_btn).performClick()
        waitUntil { backend.getRequests(Urls.COMMIT_BOOK_APPRAISE).isNotEmpty() }
        val body = backend.getRequests(Urls.COMMIT_BOOK_APPRAISE)[0].jsonBody()
        assertEquals(42, body.getIntValue("bookId"))
        assertEquals("孩子每天都要读", body.getString("advice"))
        val line = body.getJSONArray("scoreList").getJSONObject(0)
        assertEquals(1, line.getIntValue("id"))
        // Index 3 is sent as 4: the sent score is the tapped index plus one.
        assertEquals(4, line.getIntValue("score"))
        assertEquals(listOf(41), line.getJSONArray("tagIds").toJavaList(Int::class.java))
    }

    @Test
    fun unratedBookIsNotSent() {
        serveRatingForm()
        val activity = open(42)
        waitUntil { visibleTexts(activity).contains("孩子喜欢程度") }
        // No star was tapped, so the line keeps its served score 0. settle then leaves time for a
        // request, so the empty check means none was sent.
        activity.findViewById<View>(R.id.submit_btn).performClick()
        settle()
        assertTrue(backend.getRequests(Urls.COMMIT_BOOK_APPRAISE).isEmpty())
    }

    @Test
    fun aCourseRatingSendsItsStarsAndAdvice() {
        // Course stars carry no tags, so there is no tag step before submitting.
        val stars = listOf("很差", "较差", "一般", "喜欢", "非常喜欢").joinToString(",") { """{"content":"$it","tagList":[]}""" }
        backend.setData(Urls.GET_CAMP_APPRISE_DETAIL, """{"campTitle":"绘本精读营","advice":"",
            "scoreList":[{"id":3,"title":"课程内容","score":0,"starInfoList":[$stars]}]}""")
        // The commit reply is served before the screen opens so the submit below gets an answer.
        backend.setData(Urls.COMMIT_CAMP_APPRAISE, """{"points":0,"content":""}""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        // 15 is the course id that the sent body must echo as campId.
        IntentHelper.showCourseScoreActivity(app, 15)
        val activity = open(CourseScoreActivity::class.java)
        waitUntil { visibleTexts(activity).containsAll(listOf("绘本精读营", "课程内容")) }
        // Index 4 is the fifth star, sent as score 5. Unlike the book test there is no settle,
        // since nothing rendered by the tap is checked before submit.
        starsOfFirstLine(activity).findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        activity.findViewById<EditText>(R.id.et_edit_text).setText("老师讲得很细")
        activity.findViewById<View>(R.id.submit_btn).performClick()
        waitUntil { backend.getRequests(Urls.COMMIT_CAMP_APPRAISE).isNotEmpty() }
        val body = backend.getRequests(Urls.COMMIT_CAMP_APPRAISE)[0].jsonBody()
        assertEquals(15, body.getIntValue("campId"))
        assertEquals("老师讲得很细", body.getString("advice"))
        assertEquals(5, body.getJSONArray("scoreList").getJSONObject(0).getIntValue("score"))
    }
}
