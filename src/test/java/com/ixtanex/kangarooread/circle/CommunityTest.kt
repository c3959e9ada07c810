package com.ixtanex.kangarooread.circle

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.UserBean
import com.ixtanex.kangarooread.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * What the community tests share: a signed-in member, the screen an IntentHelper call started,
 * taps on views and list rows.
 */
@Config(qualifiers = "h2000dp") // a tall screen, so that lists lay out all the rows a test gives them
abstract class CommunityTest : AppTest() {

    /**
     * Read on every use rather than stored, so each test gets the application Robolectric built
     * for that test.
     */
    protected val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // Runs before every test, so each screen opens with user 7 and token "tk-7" already set;
        // assertions on the caller's id rely on these values.
        BaseApplication.getInstance().user = UserBean().apply {
            id = 7
            token = "tk-7"
            accountVo.nickname = "小袋鼠"
        }
    }

    /** The screen the last IntentHelper call started, built and shown. */
    protected fun <T : Activity> launched(cls: Class<T>): T {
        // Taking the intent removes it from the queue, so a second call for the same start sees
        // nothing and fails.
        val intent: Intent? = shadowOf(app).nextStartedActivity
        assertNotNull("no screen was started", intent)
        // An intent without an explicit component throws here instead of failing the assertion.
        assertEquals(cls.name, intent!!.component!!.className)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Lets work posted during create and resume run before the test looks at the screen.
        settle()
        return activity
    }

    /** The next screen a screen started (or null). */
    protected fun nextStarted(from: Activity): Intent? =
        shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity

    protected fun tap(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        // The message is built before the check, so an id that is not a resource throws instead of
        // reporting a missing view.
        assertNotNull("no view ${activity.resources.getResourceEntryName(id)}", view)
        view.performClick()
        settle()
    }

    /** Lays the list out and taps the row at that adapter position (or a child view of it). */
    protected fun tapRow(list: RecyclerView, position: Int, childId: Int = 0) {
        // RecyclerView makes holders only for rows that fit: 1080 wide and up to 4000 high. A row
        // past that has no holder and fails the check below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        val holder = list.findViewHolderForAdapterPosition(position)
        assertNotNull("row $position is not shown", holder)
        // childId 0 means the row itself; an id the row lacks gives null and the click throws.
        val target = if (childId == 0) holder!!.itemView else holder!!.itemView.findViewById(childId)
        target.performClick()
        settle()
    }

    /** Like waitUntil, but the main looper's clock also moves on, so delayed posts (the device stand-in's answers) run. */
    protected fun waitAdvancing(ms: Long = 10000, done: () -> Boolean) {
        // The deadline is wall time, but each turn moves the looper clock 100 ms, so delayed posts
        // run sooner than they would in real time.
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            // Checked before the deadline, so a condition met on the last turn still passes.
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $ms ms")
            Thread.sleep(20)
        }
    }

    protected fun texts(activity: Activity) = visibleTexts(activity)

    /**
     * An index past the requests made throws; a request with no query gives "".
     */
    protected fun query(path: String, index: Int = 0): String = backend.getRequests(path)[index].query ?: ""
}
