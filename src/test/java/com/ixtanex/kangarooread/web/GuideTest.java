/*
 * Tests NavigatorActivity's four-page guide. The button stays hidden before the last page and
 * appears on it. Clicking it starts MainV3Activity with REFRESH_SESSION set and INDEX 0.
 */
package com.ixtanex.kangarooread.web;

import static com.ixtanex.kangarooread.web.WebTestSupport.app;
import static com.ixtanex.kangarooread.web.WebTestSupport.launch;
import static com.ixtanex.kangarooread.web.WebTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixtanex.kangarooread.MainV3Activity;
import com.ixtanex.kangarooread.NavigatorActivity;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The four-page first-run guide ends in the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GuideTest {

    @Test
    public void lastPageShowsItsButtonAndTheButtonOpensTheMainScreen() {
        IntentHelper.showNavigatorActivity(app());
        NavigatorActivity guide = launch(NavigatorActivity.class).get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        View button = guide.findViewById(R.id.btn);
        assertEquals(4, pager.getAdapter().getCount());

        // Each visibility check runs straight after setCurrentItem, with no looper run, so the
        // button must follow the page change at once.
        pager.setCurrentItem(2);
        // INVISIBLE, not GONE, is expected on the third page.
        assertEquals(View.INVISIBLE, button.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        Intent main = nextStarted(MainV3Activity.class);
        assertTrue(main.getBooleanExtra("REFRESH_SESSION", false));
        // The -1 default keeps a missing INDEX extra from passing as 0.
        assertEquals(0, main.getIntExtra("INDEX", -1));
    }
}
