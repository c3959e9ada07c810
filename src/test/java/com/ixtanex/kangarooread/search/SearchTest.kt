/*
 * Exercises global search. open starts the search screen with a hint word and builds it from the
 * started intent, serveResults serves one group of books and one of circles, and keywordOf pulls
 * the keyword from the latest request. The tests check three things. A typed word is sent, its
 * results are listed and it is appended to the history stored under "SEARCH_RECORDS". An empty box
 * sends the hint and stores nothing. Tapping an age range opens that range's book lists, with the
 * range in every query.
 */
package com.ixtanex.kangarooread.search

import android.widget.EditText
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.search.activity.SearchActivity
import com.ixtanex.kangarooread.search.activity.SearchBabyAgeRangeActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URLDecoder

/** Global search: a word is sent, the served books and circles are listed, history is kept. */
// a tall screen: the placeholder layouts stack many views above the lists
@Config(qualifiers = "h2000dp")
class SearchTest : AppTest() {

    private fun open(hint: String): SearchActivity {
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showSearchActivity(app, hint)
        // The activity is built from the exact intent IntentHelper started, so the hint extra
        // reaches the screen.
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    /**
     * Uses the last request for the path, so after several searches it reads the newest. The query
     * is decoded, split on "&" and the keyword= part is stripped, so a=1&keyword=x gives x. first
     * throws NoSuchElementException if no keyword part exists.
     */
    private fun keywordOf(path: String): String =
        URLDecoder.decode(backend.getRequests(path).last().query, "UTF-8")
            .split("&").first { it.startsWith("keyword=") }.removePrefix("keyword=")

    private fun serveResults() {
        backend.setData(Urls.SEARCH_ALL_DATA, """[
            {"type":1,"label":"绘本","count":2,"list":[{"id":1,"title":"小熊很忙","subTitle":"","desc":""},{"id":2,"title":"熊猫的一天","subTitle":"","desc":""}]},
            {"type":5,"label":"圈子","count":1,"list":[{"id":9,"title":"熊孩子读书会","subTitle":"","desc":""}]}]""")
    }

    @Test
    fun searchForAWordListsTheServedBooksAndCircles() {
        serveResults()
        // History is stored as one comma-joined string, oldest first. The new word is expected
        // appended at the end, giving 恐龙,月亮,熊.
        SpUtils.putString(BaseApplication.getInstance(), "SEARCH_RECORDS", "恐龙,月亮")
        val activity = open("大卫不可以")
        // the history is shown as tags
        waitShown(activity, "月亮", "恐龙")
        activity.findViewById<EditText>(R.id.et).setText("熊")
        activity.findViewById<android.view.View>(R.id.tv_search_btn).performClick()
        waitUntil { visibleTexts(activity).contains("熊孩子读书会") }
        val texts = visibleTexts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("绘本", "小熊很忙", "熊猫的一天", "圈子")))
        assertEquals("熊", keywordOf(Urls.SEARCH_ALL_DATA))
        // the word is kept in the search history
        assertEquals("恐龙,月亮,熊", SpUtils.getString(BaseApplication.getInstance(), "SEARCH_RECORDS", ""))
    }

    @Test
    fun emptySearchSendsTheHintAndKeepsNoHistory() {
        serveResults()
        // The box is left empty, so the hint passed to open is what must be sent.
        val activity = open("大卫不可以")
        activity.findViewById<android.view.View>(R.id.tv_search_btn).performClick()
        waitUntil { backend.getRequests(Urls.SEARCH_ALL_DATA).isNotEmpty() }
        assertEquals("大卫不可以", keywordOf(Urls.SEARCH_ALL_DATA))
        // Also checks that no request went out with an empty keyword, whether the parameter sits
        // mid-query or last.
        assertTrue(backend.getRequests(Urls.SEARCH_ALL_DATA).none { URLDecoder.decode(it.query, "UTF-8").contains("keyword=&") || it.query.endsWith("keyword=") })
        // Searching by the hint stores nothing, so the stored history must still equal the empty
        // default.
        assertEquals("", SpUtils.getString(BaseApplication.getInstance(), "SEARCH_RECORDS", ""))
    }

    @Test
    fun aBabyAgeOpensTheBookListsOfThatAge() {
        backend.setData(Urls.GET_BABY_AGE_RANGE, """["0-2","3-4"]""")
        backend.setData(Urls.HOMEPAGE_TAG_LIST, """[{"id":4,"name":"睡前"}]""")
        backend.setData(Urls.GET_BOOK_LIST_BY_TAGID, """[{"id":8,"title":"睡前十本","author":"袋鼠编辑部","bookCount":10,"coverPicture":""}]""")
        // An empty hint still gives a search screen that lists the served age ranges. Position 1
        // is the second range, "3-4", which becomes babyRange=3-4 and ageRange=3-4 below.
        val ages = open("").findViewById<RecyclerView>(R.id.rv_baby_age)
        waitUntil { ages.findViewHolderForAdapterPosition(1) != null }
        ages.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The age screen is built from the intent the tap started, which carries the chosen range.
        val activity = Robolectric.buildActivity(SearchBabyAgeRangeActivity::class.java, intent).setup().get()
        waitUntil { visibleTexts(activity).contains("睡前十本") }
        val texts = visibleTexts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("3-4岁", "全部", "睡前", "袋鼠编辑部 分享")))
        assertTrue(backend.getRequests(Urls.HOMEPAGE_TAG_LIST)[0].query.contains("babyRange=3-4"))
        // Every book-list request, whichever page made it, must carry the chosen range.
        assertTrue(backend.getRequests(Urls.GET_BOOK_LIST_BY_TAGID).all { it.query.contains("ageRange=3-4") })
    }
}
