/*
 * Tests ImagePreviewActivity started through IntentHelper with a list of image addresses and a
 * start index. The pager count, the current page, the position counter and the fragment arguments
 * are read back directly, without a server.
 */
package com.ixtanex.kangarooread.web;

import static com.ixtanex.kangarooread.web.WebTestSupport.app;
import static com.ixtanex.kangarooread.web.WebTestSupport.launch;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixtanex.kangarooread.ImagePreviewActivity;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.base.BaseApplication;
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter;
import com.ixtanex.kangarooread.utils.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The image gallery: the given images from the given one, full size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ImagePreviewTest {

    /**
     * The first address carries a resize query, which the preview must strip so its page gets the
     * full image.
     */
    private static final ArrayList<String> IMAGES = new ArrayList<>(Arrays.asList(
            "http://127.0.0.1:9/img/a.jpg?x-oss-process=image/resize,w_200",
            "http://127.0.0.1:9/img/b.jpg",
            "http://127.0.0.1:9/img/c.jpg"));

    private static String text(ImagePreviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGivenImagesFromTheGivenIndex() {
        IntentHelper.showImagePreviewActivity(app(), IMAGES, 1);
        ImagePreviewActivity preview = launch(ImagePreviewActivity.class).get();
        ViewPager pager = preview.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based, so start index 1 shows 2. The total is written with its
        // leading space and slash, so 3 images give " / 3".
        assertEquals("2", text(preview, R.id.tv_current_position));
        assertEquals(" / 3", text(preview, R.id.tv_total_count));
        // the full image, not the resized one
        Fragment first = ((BaseFragmentPagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals("http://127.0.0.1:9/img/a.jpg", first.getArguments().getString("image"));

        pager.setCurrentItem(2);
        assertEquals("3", text(preview, R.id.tv_current_position));
        // right_t is visible when the caller passes no fourth argument; the next test shows it
        // gone when that argument is false.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.right_t).getVisibility());
    }

    @Test
    public void downloadButtonHiddenWhenTheCallerSaysSo() {
        // A fourth argument of false removes right_t entirely: GONE, not INVISIBLE.
        IntentHelper.showImagePreviewActivity(app(), IMAGES, 0, false);
        ImagePreviewActivity preview = launch(ImagePreviewActivity.class).get();
        assertEquals(View.GONE, preview.findViewById(R.id.right_t).getVisibility());
    }
}
