/*
 * Serves one parent tag and one book list, opens the library, and checks that a "推荐" page plus one
 * page per served tag appear. Both pages ask for books from the same path with the same served
 * reply. The test waits for two requests and then checks that exactly one carries tagId=5 and
 * exactly one carries no tagId at all.
 */
package com.ixtanex.kangarooread.tab_find

import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.activity.BookLibraryActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Picture-book library: the served tags become pages; "推荐" asks without a tag, a tag page with its id. */
class BookLibraryTest : AppTest() {

    @Test
    fun libraryListsTheServedBooksByTag() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        backend.setData(Urls.BOOK_PARENT_TAG, """[{"id":5,"name":"情绪管理"}]""")
        backend.setData(Urls.HOMEPAGE_TAG_BOOK_LIST, """[{"id":61,"saleTitle":"我的情绪小怪兽","coverPicture":""}]""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showBookLibraryActivity(app)
        val activity = open(BookLibraryActivity::class.java)
        waitUntil { visibleTexts(activity).contains("我的情绪小怪兽") }
        assertTrue(visibleTexts(activity).toString(), visibleTexts(activity).containsAll(listOf("绘本库", "推荐", "情绪管理")))
        // The second page's request may arrive after the first book is shown, so the count of two
        // is waited for rather than read at once.
        waitUntil { backend.getRequests(Urls.HOMEPAGE_TAG_BOOK_LIST).size == 2 }
        val queries = backend.getRequests(Urls.HOMEPAGE_TAG_BOOK_LIST).map { it.query }
        assertEquals(queries.toString(), 1, queries.count { it.contains("tagId=5") })
        assertEquals(queries.toString(), 1, queries.count { !it.contains("tagId") })
    }
}
