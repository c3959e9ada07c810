/*
 * Drives the bag-rating screen end to end. openWithOneLine serves a detail with a single rating
 * line of five stars, where only the top star carries two tags. It opens the screen for bag 3 and
 * waits for the line's title. tapStar then reaches into that line's nested star list. The tests
 * either submit a full rating and read the JSON body that was sent, or submit a low score with no
 * book chosen and check that nothing is sent.
 */
package com.ixtanex.kangarooread.score

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.score.activity.BagOrderScoreActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Rating a book bag: stars and advice reach the backend; a low score needs the unliked books chosen first. */
// a tall screen: the placeholder layouts stack many views above the lists
@Config(qualifiers = "h2000dp")
class BagOrderScoreTest : AppTest() {

    @Before
    fun signIn() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
    }

    private fun openWithOneLine(): BagOrderScoreActivity {
        // Each star entry is this template filled with its label and a tag array. Only the fifth
        // label gets the two tags, so tags appear only after the star at index 4 is tapped.
        val star = """{"content":"%s","tagList":%s}"""
        val tags = """[{"id":51,"tag":"包装完好"},{"id":52,"tag":"送达及时"}]"""
        val stars = listOf("很差", "较差", "一般", "满意", "非常满意").joinToString(",") { star.format(it, if (it == "非常满意") tags else "[]") }
        // The line starts at score 0, so it is unrated until a star is tapped. sequence 2 is what
        // produces the "第2个书袋" text checked below, and bookList holds the one book that the
        // low-score test leaves unchosen.
        backend.setData(Urls.GET_BAG_APPRISE_DETAIL, """{"sequence":2,"advice":"","scoreList":[{"id":1,"title":"绘本满意度","score":0,
            "showBookList":true,"showBookScore":3,"starInfoList":[$stars],"bookList":[{"id":61,"saleTitle":"我爸爸"}]}]}""")
        // The commit path is served in advance so that any submit gets a reply.
        backend.setData(Urls.COMMIT_BAG_ORDER_APPRAISE, """{"points":0,"content":"","storyTimePoints":0}""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        // The id 3 passed here is the bagOrderId that the sent body must echo.
        IntentHelper.showBagOrderScoreActivity(app, 3)
        val activity = open(BagOrderScoreActivity::class.java)
        waitUntil { visibleTexts(activity).contains("绘本满意度") }
        assertTrue(visibleTexts(activity).containsAll(listOf("书袋评分", "第2个书袋")))
        return activity
    }

    private fun tapStar(activity: BagOrderScoreActivity, index: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The first rating line sits after the adapter's header views, so its adapter position
        // equals headerLayoutCount. With one header it is position 1.
        val row = list.findViewHolderForAdapterPosition((list.adapter as BaseQuickAdapter<*, *>).headerLayoutCount)!!.itemView
        // index is zero-based into the line's star strip: 4 is the fifth star and 1 the second.
        // settle(100) lets the click's effects render before the caller looks for tags.
        row.findViewById<RecyclerView>(R.id.rv_stars).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        settle(100)
    }

    @Test
    fun ratingABagSendsItsStarsAndAdvice() {
        val activity = openWithOneLine()
        tapStar(activity, 4)
        // five stars show their tags; the tapped one is sent
        waitShown(activity, "包装完好", "送达及时")
        // Child 1 of the tag flow is the second served tag, id 52, which is why tagIds below must
        // be [52].
        activity.findViewById<TagFlowLayout>(R.id.tag_flow_layout).getChildAt(1).performClick()
        activity.findViewById<EditText>(R.id.et_content_score_log).setText("送书很准时")
        activity.findViewById<View>(R.id.submit_btn).performClick()
        waitUntil { backend.getRequests(Urls.COMMIT_BAG_ORDER_APPRAISE).isNotEmpty() }
        val body = backend.getRequests(Urls.COMMIT_BAG_ORDER_APPRAISE)[0].jsonBody()
        assertEquals(3, body.getIntValue("bagOrderId"))
        assertEquals("送书很准时", body.getString("advice"))
        val line = body.getJSONArray("scoreList").getJSONObject(0)
        assertEquals(1, line.getIntValue("id"))
        // The tapped index 4 is sent as score 5, so the sent score is the one-based star count.
        assertEquals(5, line.getIntValue("score"))
        assertEquals(listOf(52), line.getJSONArray("tagIds").toJavaList(Int::class.java))
    }

    @Test
    fun aLowScoreWithNoUnlikedBookChosenIsNotSent() {
        val activity = openWithOneLine()
        // Index 1 is two stars, a low score. The one served book is left unchosen, so the submit
        // must not send.
        tapStar(activity, 1)
        activity.findViewById<View>(R.id.submit_btn).performClick()
        // settle gives any request time to be made, so an empty list means nothing was sent, not
        // merely not yet.
        settle()
        assertTrue(backend.getRequests(Urls.COMMIT_BAG_ORDER_APPRAISE).isEmpty())
    }
}
