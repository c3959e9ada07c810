package com.ixtanex.kangarooread.read_book

import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.read_book.activity.AccompanyActivity
import com.ixtanex.kangarooread.read_book.activity.SetStoryTimeActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Companion reading home: the served family, story time and days, and the posts asked from now. */
class AccompanyTest : AppTest() {

    @Test
    fun homeShowsTheServedFamilyAndStoryTime() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        backend.setData(Urls.IDENTITY_INFORMATION, """{"babyName":"朵朵","roleStr":"妈妈","haveAuthority":true,"invited":true,
            "relativesCount":3,"readBookCount":15,"preferListCount":4}""")
        backend.setData(Urls.ACCOMPANY_INFORMATION, """{"storyTime":"20:30","totalDays":12,"awardDes":"","accompanyWeekInfoVoList":[]}""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showReadBookActivity(app)
        val activity = open(AccompanyActivity::class.java)
        waitUntil { visibleTexts(activity).contains("陪伴12天") }
        val texts = visibleTexts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("陪伴朵朵的时光", "妈妈", "亲友团 3 人 ", "15", "4", "故事时间", "20:30")))
        // the family posts are asked for up to now
        waitUntil { backend.getRequests(Urls.ACCOMPANY_ALL_RELATIVES).isNotEmpty() }
        assertTrue(backend.getRequests(Urls.ACCOMPANY_ALL_RELATIVES)[0].jsonBody().getLongValue("endTime") > 0)
        // story time opens its setting
        activity.findViewById<View>(R.id.ll_set_story_time).performClick()
        assertEquals(SetStoryTimeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
