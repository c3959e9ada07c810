/*
 * Opens the trial home for baby 5 against a plan served at a path ending in /5, waits for the
 * header, and checks that the tags, suggestions and experience entry are shown. It then taps the
 * entry's button and checks that the started web activity got the plan's redirect URL with the
 * baby's age in months appended.
 */
package com.ixtanex.kangarooread.experience

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.experience.activity.ExperienceHomeActivity
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The trial home: the served plan of a baby, and a link of the plan opened with the baby's age added. */
// a tall screen: the placeholder layouts stack many views above the lists
@Config(qualifiers = "h2000dp")
class ExperienceHomeTest : AppTest() {

    @Test
    fun trialHomeShowsThePlanAndItsLinkCarriesTheBabyAge() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        // The path ends in the same id that is passed to showExperienceHomeActivity. The two
        // suggestions are expected to appear as one text joined by a newline.
        backend.setData("v1/user/experience/plan/get_plan_info/5", """{"babyName":"朵朵","babyAgeStr":"3岁","babyAge":36,
            "tagList":["专注","想象"],"suggestionList":["多读","多聊"],"expCardId":0,
            "experienceVoList":[{"title":"情绪绘本","content":"认识情绪","btnTxt":"去看看","redirectType":2,"redirectUrl":"https://h5.test/list?id=1"}]}""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showExperienceHomeActivity(app, 5)
        val activity = open(ExperienceHomeActivity::class.java)
        // The header title is babyName followed by 的体验计划, and waiting for it means the plan has
        // loaded.
        waitUntil { visibleTexts(activity).contains("朵朵的体验计划") }
        val texts = visibleTexts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("3岁", "专注", "想象", "多读\n多聊", "情绪绘本", "认识情绪")))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Header views come before the data rows in the adapter, so the first experience row sits
        // at headerLayoutCount.
        val row = list.findViewHolderForAdapterPosition((list.adapter as BaseQuickAdapter<*, *>).headerLayoutCount)!!.itemView
        row.findViewById<View>(R.id.btn_shadow).performClick()
        val started = shadowOf(app).nextStartedActivity
        // The redirect URL already has a query, so babyAge=36 is appended with "&".
        assertEquals("https://h5.test/list?id=1&babyAge=36", started.getStringExtra("web_url"))
    }
}
