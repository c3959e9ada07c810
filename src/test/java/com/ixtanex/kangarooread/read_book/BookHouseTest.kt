/*
 * Checks that the bookshelf opened with tab 1 starts on its wish-list page and lists the books of
 * waitList. The page index is checked at once, before any data arrives. The titles are awaited
 * because the list fills only after the appointment request is answered.
 */
package com.ixtanex.kangarooread.read_book

import androidx.viewpager.widget.ViewPager
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.read_book.activity.BookHouseV2Activity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Bookshelf: the wish-list tab opened from "view my wish list" shows the served waiting books. */
// a tall screen: the placeholder layouts stack many views above the lists
@Config(qualifiers = "h2000dp")
class BookHouseTest : AppTest() {

    @Before
    fun signIn() {
        // Runs before each test, so the appointment request goes out as user 7.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
    }

    @Test
    fun wishListTabShowsTheServedBooks() {
        // appointmentList is empty, so only the two waitList books can supply the awaited titles.
        backend.setData(Urls.BOOK_APPOINTMENT_LIST, """{"appointmentList":[],
            "waitList":[{"id":51,"saleTitle":"我爸爸","appointmentStatus":1},{"id":52,"saleTitle":"我妈妈","appointmentStatus":1}]}""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showBookHouseActivity(app, 1)
        val activity = open(BookHouseV2Activity::class.java)
        // The tab passed to showBookHouseActivity is the pager's starting page.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.view_pager).currentItem)
        waitUntil { visibleTexts(activity).contains("我妈妈") }
        assertTrue(visibleTexts(activity).contains("我爸爸"))
    }
}
