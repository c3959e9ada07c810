/*
 * Sends notification clicks through two entry points and checks which screens get started:
 * NotifyClickReceiver.onReceive with an action intent, and OpenClickActivity built by Robolectric
 * with a "JMessageExtra" JSON payload. Started intents are drained one at a time from the
 * application shadow through WebTestSupport.nextStarted, so the order of those calls in each test
 * matters. A test that ends with getNextStartedActivity returning null proves that nothing beyond
 * the screens already drained was started.
 */
package com.ixtanex.kangarooread.web;

import static com.ixtanex.kangarooread.web.WebTestSupport.app;
import static com.ixtanex.kangarooread.web.WebTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixtanex.kangarooread.MainV3Activity;
import com.ixtanex.kangarooread.OpenClickActivity;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.course.broadcast.NotifyClickReceiver;
import com.ixtanex.kangarooread.get_campain.activity.SubClassActivity;
import com.ixtanex.kangarooread.member.activity.DamageReportDetailV2Activity;
import com.ixtanex.kangarooread.message.activity.MessageSubscribeListActivity;
import com.ixtanex.kangarooread.read_book.activity.BookDetailV3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tapped notification opens the screen it names, over the main screen (the shadow hands back the latest start first). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NotificationClickTest {

    /**
     * Calls the receiver directly with the application context instead of sending a broadcast, so
     * every start it makes is already queued when the assertions run.
     */
    private static void tap(Intent intent) {
        new NotifyClickReceiver().onReceive(app(), intent);
    }

    @Test
    public void audioNotificationWithABookIdOpensThatBook() {
        // With an "id" of 5 and no "TYPE" extra, the book screen is expected to get that id. The
        // main screen is drained second because it was started first.
        Intent intent = new Intent("com.ixtanex.kangaroo.jump_to_audio_detail");
        intent.putExtra("id", 5);
        tap(intent);
        assertEquals(5, nextStarted(BookDetailV3Activity.class).getIntExtra("id", -1));
        nextStarted(MainV3Activity.class);
    }

    @Test
    public void lessonNotificationOpensTheLesson() {
        Intent intent = new Intent("com.ixtanex.kangaroo.jump_to_audio_detail");
        intent.putExtra("id", 12);
        intent.putExtra("id_", 3);
        // A "TYPE" of 100 is expected to route to the lesson screen rather than the book screen,
        // carrying both ids (12 and 3). The lesson intent is kept so it can be checked after the
        // main screen is drained.
        intent.putExtra("TYPE", 100);
        tap(intent);
        Intent lesson = nextStarted(SubClassActivity.class);
        nextStarted(MainV3Activity.class);
        assertEquals(12, lesson.getIntExtra("id", -1));
        assertEquals(3, lesson.getIntExtra("id_", -1));
    }

    @Test
    public void clockInReminderOpensTheSubscriptionMessages() {
        // Only the subscription-message screen is checked; the test does not drain a main-screen
        // start.
        tap(new Intent("com.ixtanex.kangaroo.clockin"));
        nextStarted(MessageSubscribeListActivity.class);
    }

    @Test
    public void vendorChannelClickWithABookOpensThatBook() {
        Intent click = new Intent(app(), OpenClickActivity.class);
        // The "url" query "id=8" inside n_extras is expected to reach the book screen as the int
        // extra 8.
        click.putExtra("JMessageExtra", "{\"msg_id\":\"1\",\"rom_type\":2,\"n_title\":\"新书\","
                + "\"n_content\":\"\",\"n_extras\":{\"type\":\"19\",\"url\":\"id=8\"}}");
        // setup() drives the activity through create, start and resume. The activity then has to
        // forward the click and finish itself within those calls.
        OpenClickActivity activity = Robolectric.buildActivity(OpenClickActivity.class, click).setup().get();
        assertEquals(8, nextStarted(BookDetailV3Activity.class).getIntExtra("id", -1));
        nextStarted(MainV3Activity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vendorChannelClickForADamageReportWithoutAnOrderOpensTheReport() {
        Intent click = new Intent(app(), OpenClickActivity.class);
        // The orderId is empty and bagOrderId is 5. The report is expected to get id 5 and id_ 0,
        // so the empty order id arrives as 0, not absent: an absent extra would read as the
        // default -1 below.
        click.putExtra("JMessageExtra", "{\"n_extras\":{\"type\":\"142\",\"url\":\"orderId=&bagOrderId=5\"}}");
        Robolectric.buildActivity(OpenClickActivity.class, click).setup();
        Intent report = nextStarted(DamageReportDetailV2Activity.class);
        assertEquals(5, report.getIntExtra("id", -1));
        assertEquals(0, report.getIntExtra("id_", -1));
    }

    @Test
    public void vendorChannelClickWithoutAnAddressOpensTheMainScreen() {
        Intent click = new Intent(app(), OpenClickActivity.class);
        // An empty "url" is expected to start only the main screen; the null check below shows
        // that no second screen follows.
        click.putExtra("JMessageExtra", "{\"n_extras\":{\"type\":\"0\",\"url\":\"\"}}");
        Robolectric.buildActivity(OpenClickActivity.class, click).setup();
        nextStarted(MainV3Activity.class);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void unreadablePayloadOpensNothing() {
        Intent click = new Intent(app(), OpenClickActivity.class);
        // For a payload that is not JSON, nothing may be started, but the activity must still
        // finish.
        click.putExtra("JMessageExtra", "not json");
        OpenClickActivity activity = Robolectric.buildActivity(OpenClickActivity.class, click).setup().get();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
