/*
 * Covers the help centre and the my-rights screen. The centre loads question types first and then
 * the questions of the first type by its id. A tap on the search bar opens a search screen that
 * shows stored history tags and sends the typed text, URL-encoded. My rights greets the user by
 * the account nickname, shows the new-user block when the backend says so, and opens a
 * customer-service consultation whose user id is the signed-in user's.
 */
package com.ixtanex.kangarooread.member

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.HelperCenterV3Activity
import com.ixtanex.kangarooread.member.activity.MyRightsActivity
import com.ixtanex.kangarooread.member.activity.SearchQuestionActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.qiyukf.unicorn.api.Unicorn

/** Help centre (IntentHelper.showHelpCenterActivity): question types with their first questions; search;
 * customer service from my rights (IntentHelper.showMyRightsActivity). */
class HelpCentreTest : AppTest() {

    @Test
    @Config(qualifiers = "h2000dp") // the search history's tags sit under the list
    fun theCentreListsQuestionsAndTheSearchFindsOne() {
        // The type name 押金 is shown as 押金相关, and its id 7 becomes the tagId of the question
        // request.
        backend.setData(Urls.GET_HELPER_QUESTION_TYPE, """[{"id":7,"name":"押金"}]""")
        backend.setData(Urls.GET_ALL_HELPER_QUESTION, """[{"id":70,"title":"押金怎么退"}]""")
        backend.setData(Urls.SEARCH_QUESTION, """[{"id":71,"title":"退款多久到账"}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showHelpCenterActivity(app)
        val centre = open(HelperCenterV3Activity::class.java)
        // Each question is shown with its 1-based number in front of its title.
        waitUntil { visibleTexts(centre).contains("1.押金怎么退") }
        assertTrue(visibleTexts(centre).contains("押金相关"))
        assertTrue(backend.getRequests(Urls.GET_ALL_HELPER_QUESTION).single().query!!.contains("tagId=7"))

        // The history is stored as one comma-separated string before the search screen opens, and
        // it is shown as two separate tags.
        SpUtils.putString(app, "SEARCH_QUESTION_RECORDS", "押金,会员卡")
        centre.findViewById<View>(R.id.rl_search_bar).performClick()
        val search = open(SearchQuestionActivity::class.java)
        waitShown(search, "会员卡", "押金")
        search.findViewById<EditText>(R.id.et).setText("退款")
        search.findViewById<View>(R.id.tv_search_btn).performClick()
        waitUntil { visibleTexts(search).contains("共有1条关于“退款”的内容") }
        waitUntil { visibleTexts(search).contains("退款多久到账") }
        // searchStr is sent UTF-8 URL-encoded; counting exactly 1 match shows that the one click
        // sent one search for this text.
        assertEquals(1, backend.getRequests(Urls.SEARCH_QUESTION).count { it.query!!.contains("searchStr=%E9%80%80%E6%AC%BE") })
    }

    @Test
    @Config(qualifiers = "h2000dp") // the customer-service link sits under the rights
    fun myRightsAreListedAndOpenCustomerService() {
        // The greeting reads the nickname from accountVo, not from the top-level user fields.
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5"; accountVo.nickname = "小兔妈妈" })
        // A true answer here is what makes rl_active visible.
        backend.setData(Urls.SHOW_NEW_USER_ACTIVE, "true")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showMyRightsActivity(app)
        val screen = open(MyRightsActivity::class.java)
        waitUntil { visibleTexts(screen).containsAll(listOf("亲爱的 小兔妈妈", "每月8本精装绘本，往返包邮", "在线客服")) }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rl_active).visibility)
        // The count is taken before the click, so the check holds however many consultations
        // earlier tests opened.
        val opened = Unicorn.getOpenedConsultations().size
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The customer-service link sits in the list's last row.
        list.getChildAt(list.childCount - 1).findViewById<View>(R.id.tv_no_data).performClick()
        waitUntil { Unicorn.getOpenedConsultations().size == opened + 1 }
        // The consultation is tagged with the signed-in user's id 5 as a string.
        assertEquals("5", Unicorn.getUserInfo().userId)
    }
}
