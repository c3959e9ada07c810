package com.ixtanex.kangarooread.member

import androidx.viewpager.widget.ViewPager
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.InvitationActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder

/** Invite friends (IntentHelper.showInvitationActivity): the reward line, my points, posters and my QR code. */
class InvitationTest : AppTest() {

    @Test
    fun theInvitationPageShowsTheRewardAndAsksForMyCode() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        backend.setData(Urls.SELLING_CARD, """[{"id":3}]""")
        backend.setData(Urls.GET_POINTS_SYS_CONSTANT_V2, """{"pointsConstant":30,"awardConstant":20}""")
        backend.setData(Urls.POINTS_SHOP_INFO, """{"availablePoints":120}""")
        backend.setData(Urls.GET_SHARE_LIST, """[{"img":""},{"img":""}]""")
        backend.setData(Urls.GET_QR_CODE, """{"cdnUrl":"http://127.0.0.1/qr.png"}""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showInvitationActivity(app)
        val screen = Robolectric.buildActivity(InvitationActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { visibleTexts(screen).contains("每邀请1位好友订阅，您将获得30积分和¥20奖励") }
        waitUntil { screen.qrCode != null && visibleTexts(screen).contains("我的积分：120") }
        assertEquals(2, screen.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        assertTrue(backend.getRequests(Urls.GET_POINTS_SYS_CONSTANT_V2).single().query!!.contains("cardId=3"))
        assertTrue(URLDecoder.decode(backend.getRequests(Urls.GET_QR_CODE).single().query!!, "UTF-8").contains("scene=a;;;5;1;101"))
    }
}
