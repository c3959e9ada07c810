/*
 * Checks the notification list and detail. The list row of an unread notice carries a read mark.
 * Tapping the first row opens the detail, which requests the notice by its id and shows the
 * content with its markup removed from the visible text.
 */
package com.ixtanex.kangarooread.member

import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.NotificationDetailActivity
import com.ixtanex.kangarooread.member.activity.NotificationListActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Notifications (IntentHelper.showNotificationListActivity): the list with read marks, and one notice in full. */
class NotificationTest : AppTest() {

    @Test
    fun aNoticeIsListedAndOpened() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // hasRead false is what puts the 未读 mark on the row.
        backend.setData(Urls.GET_NEWS_LIST, """[{"id":90,"title":"暑期配送安排","createTime":1700000000000,"hasRead":false}]""")
        // The content holds a <br>; the awaited text shows that the two parts are displayed
        // without the tag's text.
        backend.setData(Urls.GET_NEWS_INFO, """{"id":90,"title":"暑期配送安排","content":"七月起<br>每周三配送","createTime":1700000000000}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showNotificationListActivity(app)
        val list = open(NotificationListActivity::class.java)
        waitUntil { visibleTexts(list).contains("暑期配送安排") }
        assertTrue(visibleTexts(list).contains("未读"))
        // The first row of the list is notice 90, and clicking it opens the detail screen.
        list.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val detail = open(NotificationDetailActivity::class.java)
        waitUntil { visibleTexts(detail).contains("七月起每周三配送") }
        // GET_NEWS_INFO is a path template, formatted here with the notice id 90.
        assertTrue(backend.getRequests(String.format(Urls.GET_NEWS_INFO, 90)).isNotEmpty())
    }
}
