/*
 * Builds the launcher, whose first tab is Find, against served tags and a recommendation reply,
 * and checks what renders. serveRecommendations serves two tags and two books for range 3-4. The
 * tests read the books and the section title built from the range, and tap a book to start its
 * detail screen. They also check that an empty book list hides the title, and switch to the course
 * page by its label. Loads are waited for with a 10000 ms limit.
 */
package com.ixtanex.kangarooread.tab_find

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixtanex.kangarooread.MainV3Activity
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.read_book.activity.BookDetailV3Activity
import com.ixtanex.kangarooread.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Find tab (tab 0 of the launcher): book tags and the recommendations the backend serves. */
class FindTabTest : AppTest() {

    private fun serveRecommendations() {
        backend.setData(Urls.BOOK_PARENT_TAG, """[{"id":5,"name":"情绪管理"},{"id":6,"name":"科普认知"}]""")
        // babyRange "3-4" must appear as "3-4岁宝宝最近喜欢". Books are keyed by bookId, the id later
        // passed to the detail screen.
        backend.setData(Urls.HOMEPAGE_GUESS_U_LIKE, """{"babyRange":"3-4","bookList":[
            {"bookId":11,"saleTitle":"大卫不可以","coverPicture":""},
            {"bookId":12,"saleTitle":"猜猜我有多爱你","coverPicture":""}]}""")
    }

    @Test
    fun findTabShowsTheServedRecommendations() {
        serveRecommendations()
        val activity = Robolectric.buildActivity(MainV3Activity::class.java).setup().get()
        waitUntil(10000) { visibleTexts(activity).contains("大卫不可以") }
        val texts = visibleTexts(activity)
        assertTrue(texts.toString(), texts.contains("猜猜我有多爱你"))
        assertTrue(texts.toString(), texts.contains("3-4岁宝宝最近喜欢"))
        // the served tags become the tabs after "推荐"
        assertTrue(texts.toString(), texts.containsAll(listOf("推荐", "情绪管理", "科普认知")))
    }

    @Test
    fun tappingARecommendationOpensItsBook() {
        serveRecommendations()
        val activity = Robolectric.buildActivity(MainV3Activity::class.java).setup().get()
        waitUntil(10000) { visibleTexts(activity).contains("大卫不可以") }
        val list = activity.findViewById<RecyclerView>(R.id.rv_baby_like)
        // Position 1 is the second book, bookId 12, which the started intent must carry as "id".
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(BookDetailV3Activity::class.java.name, started.component!!.className)
        assertEquals(12, started.getIntExtra("id", 0))
    }

    @Test
    fun noRecommendationsHidesTheSection() {
        backend.setData(Urls.BOOK_PARENT_TAG, """[{"id":5,"name":"情绪管理"}]""")
        backend.setData(Urls.HOMEPAGE_GUESS_U_LIKE, """{"babyRange":"3-4","bookList":[]}""")
        val activity = Robolectric.buildActivity(MainV3Activity::class.java).setup().get()
        // Waits on the request rather than on a text, since an empty list renders nothing to wait
        // for. settle then lets the reply take effect before the check.
        waitUntil(10000) { backend.getRequests(Urls.HOMEPAGE_GUESS_U_LIKE).isNotEmpty() }
        settle()
        assertTrue(!visibleTexts(activity).contains("3-4岁宝宝最近喜欢"))
    }

    @Test
    fun theCourseLabelSwitchesToTheCoursePage() {
        val activity = Robolectric.buildActivity(MainV3Activity::class.java).setup().get()
        settle()
        // Clicking the unselected course label must move the pager to page 1 and swap the labels.
        // The selected course label shows, its unselected twin becomes invisible, and the book
        // label falls back to its unselected view.
        activity.findViewById<View>(R.id.tv_course_unselected).performClick()
        assertEquals(1, activity.findViewById<ViewPager2>(R.id.viewpager2).currentItem)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_course_selected).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.tv_course_unselected).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_book_unselected).visibility)
    }
}
