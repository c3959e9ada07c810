/*
 * Drives the book-list screens under Robolectric against a backend that serves JSON set per URL
 * and records every request. Each test seeds its responses, starts a screen through IntentHelper
 * and open, then waits with waitUntil or waitShown until the asynchronous loads render. Only then
 * does it assert on the visible texts and on the recorded queries and bodies. Data must be seeded
 * before open because the screens request as they start. Swapping a response later only changes
 * the answers to requests made after the swap.
 */
package com.ixtanex.kangarooread.experience

import android.view.View
import android.widget.EditText
import com.ixtanex.kangarooread.backend.BackendStandIn
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.circle.activity.BookListSearchActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import androidx.viewpager.widget.ViewPager
import com.ixtanex.kangarooread.experience.activity.AllBookHomeV2Activity
import com.ixtanex.kangarooread.experience.activity.BookTopicTagActivity
import com.ixtanex.kangarooread.experience.activity.ChosenBookListV2Activity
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
import org.robolectric.annotation.Config

/** A curated book list: its title, author and the books the backend serves for it, and for its owner the
 * search that adds books to it; a themed list
 * for the baby's age, whose books open their detail; the tag shelves for the baby's age range. */
// a tall screen: the placeholder layouts stack many views above the lists
@Config(qualifiers = "h2000dp")
class BookListTest : AppTest() {

    /**
     * Runs before every test so each screen starts with user 7 and a token already set on the
     * application.
     */
    @Before
    fun signIn() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
    }

    @Test
    fun myBookListShowsItsServedBooksAndTakesBooksFromTheSearch() {
        // selfBookList true marks the list as the viewer's own, which is the case the class
        // comment ties to the add-by-search path used below.
        backend.setData(Urls.GET_BOOK_LIST_INFO, """{"id":8,"title":"睡前十本","author":"袋鼠编辑部","introduction":"安静入睡",
            "hostWriterTitle":"编辑推荐","bookCount":2,"coverPicture":"","selfBookList":true}""")
        // Two books are served; the wait below is on the second title so both rows are rendered
        // before the texts are read.
        backend.setData(Urls.GET_BOOKS, """[{"id":61,"bookId":61,"saleTitle":"晚安，月亮","coverPicture":""},
            {"id":62,"bookId":62,"saleTitle":"月亮，你好吗","coverPicture":""}]""")
        // The same two results are served whatever keyword is sent, so the keyword is checked from
        // the recorded request instead of from the results.
        backend.setData(Urls.SEARCH_BOOK_LIST_BOOK, """[{"id":63,"saleTitle":"月亮的味道"},{"id":64,"saleTitle":"月亮船"}]""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        // List id 8 is the value the queries and the info path below are expected to carry.
        IntentHelper.showChosenBookListActivity(app, 8)
        val activity = open(ChosenBookListV2Activity::class.java)
        waitUntil { visibleTexts(activity).contains("月亮，你好吗") }
        val texts = visibleTexts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("睡前十本", "袋鼠编辑部", "晚安，月亮")))
        // The book page names its list in the query, while the info request puts the id in the
        // path, so the info is looked up by its full path instead of the Urls constant.
        assertTrue(backend.getRequests(Urls.GET_BOOKS)[0].query.contains("bookListId=8"))
        assertTrue(backend.getRequests("v2/goods/app/book_list/book_list_info/8").isNotEmpty())
        // The right action-bar button opens a popup, and that popup's add-book button starts the
        // search screen opened next.
        activity.findViewById<View>(R.id.tv_actionbar_right).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btn_add_book).performClick()
        val search = open(BookListSearchActivity::class.java)
        search.findViewById<EditText>(R.id.et_keyword).setText("月亮")
        search.findViewById<View>(R.id.tv_search).performClick()
        waitShown(search, "添加绘本到书单", "月亮的味道", "月亮船")
        // The keyword travels in the request body, not the query, so it is read through sent.
        assertEquals("月亮", sent(backend.getRequests(Urls.SEARCH_BOOK_LIST_BOOK).single()).getString("keyword"))
        search.findViewById<View>(R.id.action_bar_back_container).performClick()
        assertTrue(search.isFinishing)
    }

    @Test
    fun aNextPageThatFailedIsAskedForAgain() {
        // bookCount 3 with one served book leaves pages to fetch.
        backend.setData(Urls.GET_BOOK_LIST_INFO, """{"id":8,"title":"睡前十本","author":"袋鼠编辑部","bookCount":3,"coverPicture":""}""")
        // The envelope is rewritten so its hasMore reads true and the list offers a next page; the
        // replace only works while envelope writes the exact text "hasMore":false.
        backend.setResponse(Urls.GET_BOOKS, BackendStandIn.envelope("""[{"id":61,"bookId":61,"saleTitle":"晚安，月亮","coverPicture":""}]""")
            .replace("\"hasMore\":false", "\"hasMore\":true"))
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showChosenBookListActivity(app, 8)
        val activity = open(ChosenBookListV2Activity::class.java)
        waitUntil { visibleTexts(activity).contains("晚安，月亮") }
        // From here every book request fails with code 5001 until the data is replaced.
        backend.setResponse(Urls.GET_BOOKS, BackendStandIn.failure(5001, "网络繁忙"))
        // Calls the load-more callback directly instead of scrolling the list.
        activity.onLoadmore(null)
        waitUntil { backend.getRequests(Urls.GET_BOOKS).size == 2 }
        // Lets the failed answer finish before the good page is served.
        settle()
        backend.setData(Urls.GET_BOOKS, """[{"id":62,"bookId":62,"saleTitle":"月亮，你好吗","coverPicture":""}]""")
        activity.onLoadmore(null)
        waitUntil { backend.getRequests(Urls.GET_BOOKS).size == 3 }
        // Trace: the first request loaded page 1, the second asked for pageNum=2 and failed, so
        // the third must ask for pageNum=2 again; the failure may not advance the page.
        assertTrue(backend.getRequests(Urls.GET_BOOKS)[2].query, "pageNum=2" in backend.getRequests(Urls.GET_BOOKS)[2].query)
    }

    @Test
    fun aThemedListAsksForTheBabysAgeAndItsBooksOpenTheirDetail() {
        backend.setData(Urls.BOOK_LIST_TAG_DETAIL, """{"id":12,"title":"勇气主题书单",
            "assignedBookList":[{"id":71,"bookId":71,"saleTitle":"勇敢的小狮子","coverPicture":""}]}""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        // List id 12 and baby age 3 are passed in and must both reach the request body.
        IntentHelper.showBookTopicTagActivity(app, 12, 3)
        val activity = open(BookTopicTagActivity::class.java)
        waitUntil { visibleTexts(activity).containsAll(listOf("勇气主题书单", "勇敢的小狮子")) }
        val sent = backend.getRequests(Urls.BOOK_LIST_TAG_DETAIL).single().jsonBody()
        assertEquals(12, sent.getIntValue("bookListId"))
        assertEquals(3, sent.getIntValue("babyAge"))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { "勇敢的小狮子" in visibleTexts(it) }.performClick()
        // The click on the book row must start a screen whose class name contains BookDetail.
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.contains("BookDetail"))
    }

    @Test
    fun theTagShelvesFollowTheBabysAgeAndOpenOnTheChosenTag() {
        // The served range "3-6" is the one the age tab must show as "3-6岁" and send with the
        // tag-list request.
        backend.setData(Urls.GET_BABY_INFO, """{"babyRange":"3-6"}""")
        backend.setData(Urls.GET_BABY_AGE_RANGE, """["0-2","3-6"]""")
        backend.setData(Urls.HOMEPAGE_TAG_LIST, """[{"id":21,"name":"获奖绘本"},{"id":22,"name":"优秀作者"}]""")
        backend.setData(Urls.GET_BOOK_LIST_BY_TAGID, """[{"id":81,"bookId":81,"saleTitle":"大卫不可以","coverPicture":""}]""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        // Opens the shelves on tag 22, the second served tag.
        IntentHelper.showAllBookHomeActivity(app, 22)
        val activity = open(AllBookHomeV2Activity::class.java)
        waitUntil { backend.getRequests(Urls.GET_BOOK_LIST_BY_TAGID).any { "tagId=22" in it.query } }
        assertTrue(visibleTexts(activity).containsAll(listOf("3-6岁", "全部", "获奖绘本", "优秀作者")))
        assertEquals("babyRange=3-6", backend.getRequests(Urls.HOMEPAGE_TAG_LIST).single().query)
        // Pages run "全部" at 0, tag 21 at 1 and tag 22 at 2, so opening on tag 22 selects page 2.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }
}
