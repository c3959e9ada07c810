package com.ixtanex.kangarooread.testing

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.android.volley.RequestQueue
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.backend.BackendStandIn
import com.ixtanex.kangarooread.net.HubRequestQueue
import org.robolectric.RuntimeEnvironment
import com.ixtanex.kangarooread.utils.Constants
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import com.alibaba.fastjson.JSONObject
import java.io.File
import java.net.URLDecoder
import java.time.Duration
import java.nio.file.Files

/**
 * Base of the app's tests: starts the backend stand-in on a free local port, points the app's host
 * setting at it, and gives helpers to let requests and the main looper settle.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {

    protected lateinit var backend: BackendStandIn
    protected lateinit var dataDir: File

    @Before
    fun startBackend() {
        // Cancels anything a previous test left in the shared queue before the new backend starts.
        HubRequestQueue.getRequestQueue(RuntimeEnvironment.getApplication()).cancelAll(RequestQueue.RequestFilter { true })
        // Each test gets a fresh temporary directory for the backend's data.
        dataDir = Files.createTempDirectory("backend").toFile()
        backend = BackendStandIn.start(dataDir)
        // The host is set before any screen opens, so every request goes to this test's backend.
        System.setProperty(Constants.HOST_KEY, backend.baseUrl)
    }

    @After
    fun stopBackend() {
        // requests still on the way, or added later by the screens left open, must not answer into
        // the next test: cancel them, stop the queue, and let the next test make its own
        val queue = HubRequestQueue.getRequestQueue(RuntimeEnvironment.getApplication())
        queue.cancelAll(RequestQueue.RequestFilter { true })
        queue.stop()
        // Nulls the static field so the next test does not get this stopped queue.
        HubRequestQueue::class.java.getDeclaredField("mRequestQueue").apply { isAccessible = true }.set(null, null)
        // nor may the screens left open keep answering the events the next test posts
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // The backend stops only after the queue is stopped, so no late request is sent to it.
        BackendStandIn.stop()
        // Cleared so no later test sees this backend's address.
        System.clearProperty(Constants.HOST_KEY)
    }

    /** Runs the main looper and waits for the network until [done] holds, or fails after [ms]. */
    protected fun waitUntil(ms: Long = 5000, done: () -> Boolean) {
        // [done] is checked after each idle and before the deadline, so a condition met on the
        // last pass still succeeds.
        val end = System.currentTimeMillis() + ms
        while (true) {
            // In PAUSED mode posted work runs only when the test idles the main looper.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $ms ms")
            // The sleep gives network threads time to deliver answers between looper runs.
            Thread.sleep(20)
        }
    }

    /** Waits as [waitUntil] does, moving the clock a frame at a time (lists lay their rows out there). */
    protected fun waitFrames(done: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17)); done() }

    /** Lets pending requests come back and the main looper run dry. */
    protected fun settle(ms: Long = 600) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A last idle runs work posted during the final sleep; settle(0) still idles once.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The values a request sent: its JSON body, else its query parameters, decoded. */
    protected fun sent(call: BackendStandIn.RecordedCall): JSONObject = call.jsonBody() ?: JSONObject().apply {
        // A null query gives an empty object; empty pieces are skipped, a part without '=' gets
        // "", and a repeated key keeps its last value.
        call.query?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val kv = it.split('=', limit = 2)
            put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8"))
        }
    }

    /** Waits until [screen] shows all [texts], letting the clock reach the next frames; a failure
     * tells what the screen shows and which paths were asked. */
    protected fun waitShown(screen: Activity, vararg texts: String) {
        try {
            waitFrames { visibleTexts(screen).containsAll(texts.toList()) }
        } catch (e: AssertionError) {
            // Replaces the timeout message with what the screen shows and the paths asked.
            throw AssertionError("shown: ${visibleTexts(screen)}; asked: ${paths()}")
        }
    }

    /** The screen the app started last, which must be a [cls], built and shown. */
    protected fun <T : Activity> open(cls: Class<T>): T {
        val app = RuntimeEnvironment.getApplication()
        // Waits for a started intent, then takes it; fails if it is not for [cls].
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The app's common dialog in [fm], once it shows. */
    protected fun commonDialog(fm: FragmentManager): Dialog {
        // The fragment can exist before its dialog shows, so the wait is on isShowing.
        waitUntil { (fm.findFragmentByTag("CommonDialogFragment") as DialogFragment?)?.dialog?.isShowing == true }
        return (fm.findFragmentByTag("CommonDialogFragment") as DialogFragment).dialog!!
    }

    /** Presses OK on the app's common dialog in [fm]. */
    protected fun dialogOk(fm: FragmentManager) {
        commonDialog(fm).findViewById<View>(R.id.ok).performClick()
        // Lets the OK handler and any request it sends run.
        settle(100)
    }

    /** Paths of the requests the app sent so far. */
    protected fun paths(): List<String> = backend.requests.map { it.path }

    companion object {
        /** The texts of the shown TextViews under [root], in layout order. */
        fun visibleTexts(root: View): List<String> {
            val out = ArrayList<String>()
            fun walk(v: View) {
                // A hidden view hides its whole subtree, so the walk stops there; blank texts are
                // skipped.
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            return out
        }

        /**
         * Walks the decor view, so texts in the whole window count, not only the content view.
         */
        fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)
    }
}
