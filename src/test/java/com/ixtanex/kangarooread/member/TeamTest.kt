/*
 * Tests the team screens: the team counts and its promoters, paging of the promoter list, paid
 * members and a member's detail, and a campaign's students. Each test signs in user 5, seeds the
 * backend, opens screens through IntentHelper and waits for loaded text before tapping. Requests
 * are then checked by URL and by their query or body, which is how the page number, campaign id
 * and member id are verified.
 */
package com.ixtanex.kangarooread.member

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.GetListActivity
import com.ixtanex.kangarooread.member.activity.GetManagerActivity
import com.ixtanex.kangarooread.member.activity.TeamManagerActivity
import com.ixtanex.kangarooread.member.activity.TeamManagerDetailActivity
import com.ixtanex.kangarooread.member.activity.VipManagerActivity
import com.ixtanex.kangarooread.member.fragment.GetMemberDetailActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Team management (IntentHelper.showTeamManagerActivity): the team counts, and the promoter list with masked phones;
 * the paid members (VipManagerActivity) and a member's detail; a campaign's students (showGetListActivity). */
class TeamTest : AppTest() {

    @Test
    fun theTeamAndItsPromotersAreShown() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // A user with role 3 is expected to see the manager group, with itemCount 4, userCount 17
        // and userItem 9 from MY_GROUP_INFO.
        backend.setData(Urls.GET_USER_INFO, """{"id":5,"token":"tk-5","role":3}""")
        backend.setData(Urls.MY_GROUP_INFO, """{"managerItem":{"itemCount":4,"userCount":17},"userItem":{"itemCount":9},"equalItem":{"itemCount":2}}""")
        backend.setData(Urls.MEMBER_LIST, """[{"nickname":"小兔妈妈","mobile":"13812345678","countDes":"会员","count":6}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showTeamManagerActivity(app)
        val team = open(TeamManagerActivity::class.java)
        // userCount 17 is part of this line, so seeing it shows the group info has loaded.
        waitUntil { visibleTexts(team).contains("推广人团队：会员17") }
        assertTrue(visibleTexts(team).containsAll(listOf("阅读分会", "4", "9")))
        team.findViewById<View>(R.id.ll_my_tuiguangren).performClick()
        val detail = open(TeamManagerDetailActivity::class.java)
        waitUntil { visibleTexts(detail).contains("小兔妈妈") }
        // The mobile 13812345678 keeps its first 3 and last 4 digits, giving 138****5678; count 6
        // is shown with its countDes as 会员:6人.
        assertTrue(visibleTexts(detail).containsAll(listOf("138****5678", "会员:6人")))
        // The promoter row's list is requested as MEMBER_LIST formatted with 2.
        assertTrue(backend.getRequests(String.format(Urls.MEMBER_LIST, 2)).isNotEmpty())
    }

    @Test
    fun loadMoreAddsTheNextPageOfPromoters() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        backend.setData(Urls.MEMBER_LIST, """[{"nickname":"小兔妈妈","mobile":"13812345678"}]""")
        IntentHelper.showTeamManagerDetailActivity(RuntimeEnvironment.getApplication(), 2)
        val detail = open(TeamManagerDetailActivity::class.java)
        waitUntil { visibleTexts(detail).contains("小兔妈妈") }
        // The second page holds a different member, so seeing both names shows the rows were
        // appended, not replaced.
        backend.setData(Urls.MEMBER_LIST, """[{"nickname":"小熊爸爸","mobile":"13912345678"}]""")
        // onLoadmore is called directly with the refresh layout, not through a swipe.
        detail.onLoadmore(detail.findViewById(R.id.refreshLayout))
        waitUntil { visibleTexts(detail).containsAll(listOf("小兔妈妈", "小熊爸爸")) }
        // last() is the load-more request, and it asks for pageNum=2.
        assertTrue(backend.getRequests(String.format(Urls.MEMBER_LIST, 2)).last().query!!.contains("pageNum=2"))
    }

    @Test
    @Config(qualifiers = "h2000dp") // the default screen leaves the list no room for a row
    fun myPaidMembersAreListedAndOpenTheirDetail() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // role 2 and userItem itemCount 1 are expected to put the count 1 in tv_my_huiyuan_count.
        backend.setData(Urls.GET_USER_INFO, """{"id":5,"token":"tk-5","role":2}""")
        backend.setData(Urls.MY_GROUP_INFO, """{"userItem":{"itemCount":1}}""")
        backend.setData(Urls.MEMBER_CHILDREN_LIST, """[{"userId":21,"nickname":"小熊爸爸","time":"2024-05-01","hasSubscribed":true}]""")
        backend.setData(Urls.MEMBER_DETAIL_INFO, """{"userId":21,"nickname":"小熊爸爸","mobile":"13812345678","activeStatus":"已订阅","leftBagCount":"3/8"}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showTeamManagerActivity(app)
        val team = open(TeamManagerActivity::class.java)
        // the rows answer a tap once the team has come in
        waitUntil { team.findViewById<TextView>(R.id.tv_my_huiyuan_count).text.toString() == "1" }
        team.findViewById<View>(R.id.ll_my_huiyuan).performClick()
        val members = open(VipManagerActivity::class.java)
        waitUntil { visibleTexts(members).containsAll(listOf("小熊爸爸", "2024-05-01")) }
        assertTrue(visibleTexts(members).contains("以下会员均在示例平台已付费，并锁定为你的直属会员"))
        // first() is the first load, which asks for page 1.
        assertTrue(backend.getRequests(Urls.MEMBER_CHILDREN_LIST).first().query!!.contains("pageNum=1"))
        val list = members.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { "小熊爸爸" in visibleTexts(it) }.performClick()
        // The tapped row was found among the laid-out children by its nickname.
        val detail = open(GetMemberDetailActivity::class.java)
        waitShown(detail, "小熊爸爸", "13812345678", "订阅状态：已订阅", "剩余书袋：3/8")
        // userId 21, taken from the tapped row, is what the detail request sends.
        assertEquals(21, sent(backend.getRequests(Urls.MEMBER_DETAIL_INFO).single()).getIntValue("userId"))
    }

    @Test
    @Config(qualifiers = "h2000dp") // the default screen leaves the lists no room for a row
    fun aCampaignOpensItsStudents() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        backend.setData(Urls.ACTIVE_GET_LIST, """[{"campaignId":81,"title":"21天阅读营","statusStr":"进行中","count":30}]""")
        backend.setData(Urls.GET_STUDENT_LIST, """[{"userId":21,"nickname":"小熊爸爸","des":"今天打卡","time":1700000000000}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showGetListActivity(app)
        val campaigns = open(GetListActivity::class.java)
        waitUntil { visibleTexts(campaigns).containsAll(listOf("21天阅读营", "进行中", "30人")) }
        // Child 0 is the only campaign, the one with campaignId 81.
        campaigns.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val manager = open(GetManagerActivity::class.java)
        waitUntil { backend.getRequests(Urls.GET_STUDENT_LIST).isNotEmpty() }
        // The students are requested once, for campaign 81.
        assertTrue(backend.getRequests(Urls.GET_STUDENT_LIST).single().query!!.contains("campaignId=81"))
        // The students are on the pager's second page, so the pager is moved to item 1 before
        // checking.
        manager.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        // The des field is shown after a '动态 · ' prefix.
        waitUntil { visibleTexts(manager).containsAll(listOf("小熊爸爸", "动态 · 今天打卡")) }
    }
}
