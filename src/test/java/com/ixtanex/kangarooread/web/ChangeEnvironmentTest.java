/*
 * Tests ChangeEnvironment, the screen that picks between two hosts. The hosts are supplied as
 * system properties with indexes 0 and 1, and the chosen index is stored under the HOST
 * preference. Constants.getRealHost must then return the matching host.
 */
package com.ixtanex.kangarooread.web;

import static com.ixtanex.kangarooread.web.WebTestSupport.app;
import static com.ixtanex.kangarooread.web.WebTestSupport.launch;
import static com.ixtanex.kangarooread.web.WebTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixtanex.kangarooread.ChangeEnvironment;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.utils.Constants;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The debug environment switch: stores the chosen host and signs out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChangeEnvironmentTest {

    @After
    public void clear() {
        // These properties are JVM-wide and outlive the test, so they are removed after each one.
        System.clearProperty("kangarooread.host.0");
        System.clearProperty("kangarooread.host.1");
    }

    @Test
    public void choosingTheSecondHostStoresItAndSignsOut() {
        System.setProperty("kangarooread.host.0", "http://127.0.0.1:4000/");
        System.setProperty("kangarooread.host.1", "http://127.0.0.1:4001/");
        signIn(7, "Tom");
        IntentHelper.showChangeEnvironment(app());
        ChangeEnvironment screen = launch(ChangeEnvironment.class).get();
        View first = screen.findViewById(R.id.tv_1);
        View second = screen.findViewById(R.id.tv_2);
        // Both choices must be shown and laid out with a width, not just present, before one is
        // clicked.
        assertTrue(first.isShown() && first.getWidth() > 0 && second.isShown() && second.getWidth() > 0);

        second.performClick();
        // Picking the second entry stores index 1 and resolves the host to the second property.
        // The user signed in above is dropped and the screen closes.
        assertEquals(1, SpUtils.getInt(app(), "HOST", 0));
        assertEquals("http://127.0.0.1:4001/", Constants.getRealHost());
        assertFalse(BaseApplication.getInstance().isLogin());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void choosingTheFirstHostGoesBack() {
        System.setProperty("kangarooread.host.0", "http://127.0.0.1:4000/");
        System.setProperty("kangarooread.host.1", "http://127.0.0.1:4001/");
        // The stored index starts at 1, so the check below shows the first entry writing 0. The
        // default of 1 in that read keeps a missing value from passing.
        SpUtils.putInt(app(), "HOST", 1);
        IntentHelper.showChangeEnvironment(app());
        ChangeEnvironment screen = launch(ChangeEnvironment.class).get();
        screen.findViewById(R.id.tv_1).performClick();
        assertEquals(0, SpUtils.getInt(app(), "HOST", 1));
        assertEquals("http://127.0.0.1:4000/", Constants.getRealHost());
    }
}
