package com.ixtanex.kangarooread.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.home.entity.UserBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** What the web-area tests share: a signed-in user, the screen an IntentHelper call started. */
final class WebTestSupport {
    private WebTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static UserBean user(int id, String nickname) {
        UserBean u = new UserBean();
        u.setId(id);
        // The token comes from the id, so two users differ. For example, id 7 gives "tk-7".
        u.setToken("tk-" + id);
        // Assumes a new UserBean already holds an account object; a null one would throw here.
        u.getAccountVo().setNickname(nickname);
        return u;
    }

    static void signIn(int id, String nickname) {
        BaseApplication.getInstance().setUser(user(id, nickname));
    }

    /** The next activity intent started anywhere in the app; fails when it is not of that class. */
    static Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        // Calling this takes the intent off Robolectric's queue, so the next call sees the intent
        // started after it.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds and shows the screen that the next started intent names. */
    static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        Intent intent = nextStarted(cls);
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Runs the tasks posted during setup, so the screen is in its first shown state when
        // returned.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (network answers arrive on other threads). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 seconds. On timeout this returns without failing, so the caller must
        // assert on done itself.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        // Runs whatever was posted after done turned true, such as the screen update for the last
        // network answer.
        idle();
    }
}
