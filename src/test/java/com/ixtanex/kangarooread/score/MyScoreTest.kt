/*
 * Signs in, serves one item to rate and opens the ratings list, then checks the list's tab labels
 * and the item's texts. Next it taps the item and inspects the screen that was started. The item's
 * id 3 travels from the served JSON into the started intent's "id" extra, and the list request
 * must ask for page 1.
 */
package com.ixtanex.kangarooread.score

import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.score.activity.BagOrderScoreActivity
import com.ixtanex.kangarooread.score.activity.MyScoreActivity
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** My ratings: the served items to rate, and a bag among them opens its rating. */
class MyScoreTest : AppTest() {

    @Test
    fun itemsToRateAreListedAndABagOpensItsRating() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 7; token = "tk-7" })
        // points 20 is expected on screen as "20积分". An item of type 1 is the one whose tap must
        // open the bag rating.
        backend.setData(Urls.WIATE_APPRAISE_LIST, """[{"id":3,"type":1,"title":"三月书包","subTitle":"6本绘本","points":20}]""")
        val app: android.app.Application = RuntimeEnvironment.getApplication()
        IntentHelper.showMyScoreActivity(app)
        val activity = open(MyScoreActivity::class.java)
        waitUntil { visibleTexts(activity).contains("三月书包") }
        val texts = visibleTexts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("待评价", "已评价", "6本绘本", "20积分")))
        assertTrue(backend.getRequests(Urls.WIATE_APPRAISE_LIST)[0].query.contains("pageNum=1"))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 0 is the first item. The started intent is then read from the shadow
        // application rather than launched, so only its target class and extras are checked.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(BagOrderScoreActivity::class.java.name, started.component!!.className)
        assertEquals(3, started.getIntExtra("id", 0))
    }
}
