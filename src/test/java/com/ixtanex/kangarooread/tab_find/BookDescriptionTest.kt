/*
 * Signs in, serves one book's details and opens the description screen for book 42, then checks
 * the rendered facts. The brand must show under "出版品牌", and each recommend reason renders with a
 * trailing newline. The info block must begin with the author, translator and publisher lines,
 * followed by the price label. Book 42 must be requested exactly once.
 */
package com.ixtanex.kangarooread.tab_find

import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.tab_find.activity.BookDescriptionActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Book description: the served book's facts; a brand is shown in place of the publisher. */
class BookDescriptionTest : AppTest() {

    @Test
    fun descriptionShowsTheServedBookWithItsBrand() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        backend.setData(Urls.BOOK_INFO, """{"id":42,"saleTitle":"好饿的毛毛虫","author":"艾瑞·卡尔","translator":"郑明进",
            "publisher":"明天出版社","brand":"信谊","bookAgeRange":{"name":"3-6岁"},"recommendReasonArr":["色彩鲜明"],
            "tagVos":[{"id":3,"name":"动物"},{"id":4,"name":"成长"}]}""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showBookDescriptionActivity(app, 42)
        val activity = open(BookDescriptionActivity::class.java)
        waitUntil { visibleTexts(activity).contains("好饿的毛毛虫") }
        val texts = visibleTexts(activity)
        // "色彩鲜明" is matched with its trailing newline because that is the exact text its view is
        // expected to hold.
        assertTrue(texts.toString(), texts.containsAll(listOf("3-6岁", "出版品牌", "信谊", "色彩鲜明\n", "动物", "成长")))
        assertTrue(activity.findViewById<TextView>(R.id.tv_book_info).text.startsWith("作者：艾瑞·卡尔\n译者：郑明进\n出版社：明天出版社\n定价："))
        // A count of exactly 1 also catches the screen fetching the same book twice.
        assertEquals(1, backend.getRequests(Urls.BOOK_INFO).count { it.query.contains("bookId=42") })
    }
}
