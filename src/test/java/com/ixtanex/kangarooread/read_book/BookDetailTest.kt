/*
 * Opens the book detail screen for book 42 over served JSON and checks its title, author line,
 * page thumbnails and tags, as well as the wish-list shelf flow. serveBook fills every response
 * the screen needs to draw the book. The private open builds the activity from the intent that
 * IntentHelper.showBookDetailActivity records, so the book id travels exactly as the helper packs
 * it. The shelf tests add the user info and the baby-age check, whose true or false answer decides
 * whether ADD_PREFER_BOKSHELF is ever called.
 */
package com.ixtanex.kangarooread.read_book

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.backend.BackendStandIn
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.read_book.activity.BookDetailV3Activity
import com.ixtanex.kangarooread.experience.activity.BookTopicTagActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.zhy.view.flowlayout.TagFlowLayout
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Book detail: the served book, its pages, and adding it to the wish-list shelf. */
class BookDetailTest : AppTest() {

    @Before
    fun signIn() {
        // Runs before every test, so each opened screen sees the same signed-in user.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
    }

    private fun open(bookId: Int): BookDetailV3Activity {
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showBookDetailActivity(app, bookId)
        // nextStartedActivity takes the intent that showBookDetailActivity asked the application
        // to start, and building from it delivers its extras unchanged. setup() then carries the
        // activity through create, start and resume.
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(BookDetailV3Activity::class.java, intent).setup().get()
    }

    private fun serveBook() {
        backend.setData(Urls.CHECK_BOOK_AUTH, """{"hasService":true}""")
        backend.setData(Urls.BOOK_AUDIOS, "[]")
        // Two tags with ids 3 and 4 are served, and tagOpensItsTopicWithoutTheBabyRange relies on
        // their order. saleTitle is the text the other tests wait on.
        backend.setData(Urls.BOOK_INFO, """{"id":42,"saleTitle":"好饿的毛毛虫","author":"艾瑞·卡尔","translator":"郑明进","score":4.5,"readCount":12,
            "tagVos":[{"id":3,"name":"动物"},{"id":4,"name":"成长"}]}""")
        // Three thumbnail URLs are served, so the page list is expected to hold exactly three
        // items.
        backend.setData(Urls.BOOK_PAGES_THUMBNAIL, """["http://127.0.0.1/p1.png","http://127.0.0.1/p2.png","http://127.0.0.1/p3.png"]""")
    }

    @Test
    fun showsTheServedBookAndItsPages() {
        serveBook()
        val activity = open(42)
        waitUntil { activity.findViewById<TextView>(R.id.tv_book_title).text.toString() == "好饿的毛毛虫" }
        // The info line joins the author and the translator as author / translator, followed by 译.
        assertEquals("艾瑞·卡尔 / 郑明进 译", activity.findViewById<TextView>(R.id.tv_book_info).text.toString())
        waitUntil { activity.findViewById<RecyclerView>(R.id.rv_book_pages).adapter?.itemCount == 3 }
        waitShown(activity, "动物", "成长")
        // the book is asked for by its id
        assertTrue(backend.getRequests(Urls.BOOK_INFO)[0].query.contains("bookId=42"))
    }

    @Test
    fun addToShelfSendsTheBookId() {
        serveBook()
        backend.setData(Urls.GET_USER_INFO, """{"id":7,"accountVo":{"followPublic":1}}""")
        // true means the book fits the baby's ages, so the add goes straight through with no
        // confirmation.
        backend.setData(Urls.CHECK_BOOK_IN_BABY_AGES, "true")
        backend.setData(Urls.ADD_PREFER_BOKSHELF, "true")
        val activity = open(42)
        waitUntil { activity.findViewById<TextView>(R.id.tv_book_title).text.toString() == "好饿的毛毛虫" }
        activity.findViewById<View>(R.id.btn_add_prefer).performClick()
        waitUntil { backend.getRequests(Urls.ADD_PREFER_BOKSHELF).isNotEmpty() }
        assertTrue(backend.getRequests(Urls.ADD_PREFER_BOKSHELF)[0].query.contains("bookId=42"))
        // the button turns to "in the wish list"
        waitUntil { activity.findViewById<View>(R.id.btn_add_prefer_selected).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_add_prefer).visibility)
    }

    @Test
    fun bookOutsideTheBabyAgeIsOnlyAddedAfterConfirming() {
        serveBook()
        backend.setData(Urls.GET_USER_INFO, """{"id":7,"accountVo":{"followPublic":1}}""")
        // false means the book is outside the baby's ages. No confirmation is accepted in this
        // test, so no add request may follow.
        backend.setData(Urls.CHECK_BOOK_IN_BABY_AGES, "false")
        val activity = open(42)
        waitUntil { activity.findViewById<TextView>(R.id.tv_book_title).text.toString() == "好饿的毛毛虫" }
        activity.findViewById<View>(R.id.btn_add_prefer).performClick()
        waitUntil { backend.getRequests(Urls.CHECK_BOOK_IN_BABY_AGES).isNotEmpty() }
        // Gives any pending add request the chance to be sent before asserting that none was.
        settle()
        assertTrue(backend.getRequests(Urls.ADD_PREFER_BOKSHELF).isEmpty())
    }

    @Test
    fun tagOpensItsTopicWithoutTheBabyRange() {
        serveBook()
        // GET_BABY_INFO fails with 500, so the topic has to open without any baby range to pass
        // along.
        backend.setResponse(Urls.GET_BABY_INFO, BackendStandIn.failure(500, "no baby"))
        val activity = open(42)
        waitShown(activity, "动物", "成长")
        // Child 1 of the flow layout is the second served tag, 成长, so its id 4 is expected as the
        // id extra.
        activity.findViewById<TagFlowLayout>(R.id.flowlayout).getChildAt(1).performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(BookTopicTagActivity::class.java.name, started.component!!.className)
        assertEquals(4, started.getIntExtra("id", 0))
    }
}
