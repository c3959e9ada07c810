/*
 * Opens the my-talks screen and then the interactions screen with scripted backend replies, and
 * checks what ends up in their rows. Each test signs in user 5 itself and scripts the replies
 * before opening the first screen. Checks wait on visible text because the lists fill only after
 * their requests return. The talks list URL is a format string filled with 2, both for the reply
 * and for the request check, so the two must match.
 */
package com.ixtanex.kangarooread.member

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.member.activity.MyInteractionActivity
import com.ixtanex.kangarooread.member.activity.MyTalkActivity
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.testing.AppTest
import com.ixtanex.kangarooread.utils.IntentHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** My talks (IntentHelper.showMyTalkActivity): my posts with the unread badge, then my interactions. */
@Config(qualifiers = "h2000dp") // the default screen leaves the list room for one row
class MyTalkTest : AppTest() {

    @Test
    fun myTalksAndInteractionsAreShown() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // The reply is keyed on the formatted URL, so it matches the screen's request only when
        // the screen also fills the format with 2.
        backend.setData(String.format(Urls.MY_TALK_LIST, 2), """[{"id":1,"type":1,"title":"今天读了三本","content":"很开心","accountNickname":"小兔妈妈"}]""")
        // A notification count of 150 is shown as the badge text 99+, so the test checks for the
        // capped text rather than the number.
        backend.setData(Urls.ACCOUNT_NOTIFICATION_COUNT, "150")
        backend.setData(Urls.USER_NOTIFICATION_LIST, """[{"id":3,"title":"赞了你的说说","des":"小熊","time":"05-03"}]""")
        val app = RuntimeEnvironment.getApplication()
        IntentHelper.showMyTalkActivity(app)
        val talks = open(MyTalkActivity::class.java)
        waitUntil { visibleTexts(talks).containsAll(listOf("今天读了三本", "99+")) }
        // The talks list asks for the first page as pageNum=1 in its query string; single() also
        // fails if it fetched twice.
        assertTrue(backend.getRequests(String.format(Urls.MY_TALK_LIST, 2)).single().query!!.contains("pageNum=1"))

        // The interaction link opens the interaction list, whose reply was scripted before the
        // talks screen started.
        talks.findViewById<View>(R.id.tv_interaction).performClick()
        val interactions = open(MyInteractionActivity::class.java)
        waitUntil { visibleTexts(interactions).containsAll(listOf("赞了你的说说", "小熊", "05-03")) }
    }

    @Test
    fun anInteractionShowsItsDateAndNameInTheirPlaces() {
        BaseApplication.getInstance().setUser(UserBean().apply { id = 5; token = "tk-5" })
        // Only the interaction reply is scripted here; the talks list gets no data.
        backend.setData(Urls.USER_NOTIFICATION_LIST, """[{"id":3,"title":"赞了你的说说","des":"小熊","time":"05-03"}]""")
        IntentHelper.showMyTalkActivity(RuntimeEnvironment.getApplication())
        open(MyTalkActivity::class.java).findViewById<View>(R.id.tv_interaction).performClick()
        val interactions = open(MyInteractionActivity::class.java)
        waitShown(interactions, "赞了你的说说")
        // The first laid-out row must put time in tv_date and des in tvName; the first test only
        // checks that the texts appear somewhere, so swapped bindings would fail only here.
        val row = interactions.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        assertEquals("05-03", row.findViewById<TextView>(R.id.tv_date).text.toString())
        assertEquals("小熊", row.findViewById<TextView>(R.id.tvName).text.toString())
    }
}
