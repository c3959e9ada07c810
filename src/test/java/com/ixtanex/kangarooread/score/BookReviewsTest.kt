/*
 * Checks the book review list. open starts the screen for a book id through IntentHelper and
 * builds it. One test serves one review and expects its fields rendered and the book id in the
 * request. The other serves an empty list and waits for the empty-list text.
 */
package com.ixtanex.kangarooread.score

import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.score.activity.BookScoreListActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** A book's reviews: the ratings the backend serves for that book. */
class BookReviewsTest : AppTest() {

    private fun open(bookId: Int): BookScoreListActivity {
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showBookScoreListActivity(app, bookId)
        return open(BookScoreListActivity::class.java)
    }

    @Test
    fun reviewsListTheServedRatingsOfTheBook() {
        // The score 4.5 is expected on screen as "4.5", and babyAgeStr "3岁" is expected with a
        // "宝宝" prefix, per the assertion below.
        backend.setData(Urls.APPARISE_LIST, """[{"id":1,"nickname":"朵朵妈","babyAgeStr":"3岁","score":4.5,"content":"孩子很喜欢","likeCount":2}]""")
        val activity = open(42)
        waitUntil { visibleTexts(activity).contains("孩子很喜欢") }
        val texts = visibleTexts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("绘本评价", "朵朵妈", "宝宝3岁", "4.5")))
        // Only the first request is inspected, and the bookId parameter only needs to appear
        // somewhere in it.
        assertTrue(backend.getRequests(Urls.APPARISE_LIST)[0].toString().contains("bookId"))
    }

    @Test
    fun noReviewsShowsTheEmptyText() {
        backend.setData(Urls.APPARISE_LIST, "[]")
        val activity = open(42)
        waitUntil { visibleTexts(activity).contains("暂无用户评价") }
    }
}
