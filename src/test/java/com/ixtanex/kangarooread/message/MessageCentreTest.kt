/*
 * Exercises the message centre and a notification category list against canned backend answers.
 * The home screen must show per-category counts, and opening a category must report it as read. A
 * page of the list that failed to load must be asked for again on the next scroll. Each test sets
 * its user and backend data before launching through IntentHelper, then waits on visible text or
 * on the requests the backend recorded.
 */
package com.ixtanex.kangarooread.message

import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.backend.BackendStandIn
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.message.activity.MessageHomeActivity
import com.ixtanex.kangarooread.message.activity.MessageNewsListActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The message centre (IntentHelper.showMessageHomeActivity) and a category list. */
class MessageCentreTest : AppTest() {

    @Test
    fun theCentreShowsServedCountsAndOpeningACategoryMarksItRead() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // Two categories are served: one with a count of 3, which is shown as is, and one with
        // 120, which the centre must cap and show as 99+.
        backend.setData(Urls.ALL_NOTIFICATION, """{"msgVoList":[{"type":1,"title":"系统通知","msgNum":3,"subTitle":"欢迎加入"},{"type":2,"title":"课程通知","msgNum":120}]}""")
        backend.setData(Urls.GET_NOTIFICATION_BY_TYPE, """[{"type":1,"title":"开课提醒","content":"明晚八点开课"}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showMessageHomeActivity(app)
        val home = open(MessageHomeActivity::class.java)
        waitUntil { visibleTexts(home).contains("系统通知") }
        val texts = visibleTexts(home)
        assertTrue(texts.toString(), texts.containsAll(listOf("3", "99+", "欢迎加入")))
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { visibleTexts(it).contains("系统通知") }.performClick()
        val news = open(MessageNewsListActivity::class.java)
        waitUntil { backend.getRequests(Urls.READ_NOTIFICATION).isNotEmpty() }
        // The read request names the tapped category by its type, 1, in notificationIndex.
        assertEquals(1, backend.getRequests(Urls.READ_NOTIFICATION).single().jsonBody().getIntValue("notificationIndex"))
        waitUntil { visibleTexts(news).contains("开课提醒") }
    }

    @Test
    fun aNewsPageThatFailedToLoadIsAskedForAgain() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // Twenty rows make a full first page. The envelope's hasMore is then flipped to true, so
        // the list will ask for another page when scrolled to its end.
        val rows = (1..20).joinToString(",", "[", "]") { """{"type":1,"title":"通知$it","content":"内容$it"}""" }
        backend.setResponse(Urls.GET_NOTIFICATION_BY_TYPE, BackendStandIn.envelope(rows).replace("\"hasMore\":false", "\"hasMore\":true"))
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showNewsListActivity(app)
        val news = open(MessageNewsListActivity::class.java)
        waitFrames { visibleTexts(news).contains("通知1") }
        val list = news.findViewById<RecyclerView>(R.id.recyclerView)
        // On each frame it scrolls up a little and then far down, until the request count reaches
        // calls. This makes the load-more trigger fire again even when the list already sits at
        // its bottom.
        fun loadMore(calls: Int) = waitFrames { list.scrollBy(0, -10); list.scrollBy(0, 100000); backend.getRequests(Urls.GET_NOTIFICATION_BY_TYPE).size == calls }
        // The second page request gets an HTTP 500 with an empty body.
        backend.setResponse(Urls.GET_NOTIFICATION_BY_TYPE, 500, "")
        loadMore(2)
        settle()
        backend.setData(Urls.GET_NOTIFICATION_BY_TYPE, """[{"type":1,"title":"第二页","content":"内容"}]""")
        loadMore(3)
        // The third request must still ask for page 2, which shows that the failed load did not
        // move the page number on.
        assertEquals(2, backend.getRequests(Urls.GET_NOTIFICATION_BY_TYPE)[2].jsonBody().getIntValue("pageNum"))
    }
}
