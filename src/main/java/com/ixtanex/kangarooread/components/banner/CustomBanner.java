/*
 * A carousel: a ViewPager fills the frame and a row of dots sits over it at the bottom centre.
 * Callers set the loader, delay, style, listener and items through chained setters, then call
 * start. start installs a new adapter, rebuilds the dots and schedules the turn runnable. Pages
 * come from whichever loader was set last. The page-change listener keeps the highlighted dot on
 * the current page. turn reposts itself every delayTime until the view is detached or start is
 * called again.
 */
package com.ixtanex.kangarooread.components.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-playing banner: pages made by an image loader or a view loader, turned every delay time,
 * with dots unless the style is BannerConfig.NOT_INDICATOR.
 */
public class CustomBanner extends FrameLayout {
    private final ViewPager pager;
    private final LinearLayout indicator;
    /**
     * Read live by the adapter and by turn; a new list passed to setImages shows only after the
     * next start.
     */
    private final List<Object> items = new ArrayList<>();
    private ImageLoader imageLoader;
    private ViewLoader viewLoader;
    private OnBannerListener listener;
    /**
     * Milliseconds between automatic page turns.
     */
    private int delayTime = 2000;
    /**
     * Only BannerConfig.NOT_INDICATOR changes anything here, by hiding the dots; -1 leaves them
     * shown.
     */
    private int bannerStyle = -1;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first page: with 4 items, page 3 goes to (3 + 1) % 4 = 0. With fewer
            // than two items it neither turns nor reposts, which ends the loop.
            if (items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
                postDelayed(this, delayTime);
            }
        }
    };

    public CustomBanner(Context context) {
        this(context, null);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // A view needs an id for the framework to save and restore its state.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        // Fires for swipes and automatic turns alike, so the white dot always follows the selected
        // page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    private int dp(int v) {
        // Converts dp to pixels with rounding; at density 2.75, 6 dp gives 16.5 + 0.5, stored as
        // 17.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public CustomBanner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /**
     * Setting one loader clears the other, so the last one set decides how pages are built.
     */
    public CustomBanner setImageLoader(ImageLoader loader) {
        this.imageLoader = loader;
        this.viewLoader = null;
        return this;
    }

    public CustomBanner setImageLoader(ViewLoader loader) {
        this.viewLoader = loader;
        this.imageLoader = null;
        return this;
    }

    public CustomBanner setBannerStyle(int style) {
        this.bannerStyle = style;
        return this;
    }

    public CustomBanner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public CustomBanner setOffscreenPageLimit(int limit) {
        // Clamped to at least one page, e.g. 0 becomes 1.
        pager.setOffscreenPageLimit(Math.max(1, limit));
        return this;
    }

    public CustomBanner setImages(List<?> list) {
        // The caller's list is copied in; null leaves the banner empty.
        items.clear();
        if (list != null) items.addAll(list);
        return this;
    }

    /**
     * Builds the pages and starts turning them.
     */
    public CustomBanner start() {
        // Drops any pending turn first, so repeated start calls don't stack runnables and speed up
        // the turning.
        removeCallbacks(turn);
        pager.setAdapter(new Adapter());
        buildDots();
        // The timer runs only when there is somewhere to turn to.
        if (items.size() > 1) postDelayed(turn, delayTime);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the turning, so the runnable no longer posts to a detached view.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private void buildDots() {
        indicator.removeAllViews();
        // Dots are hidden for NOT_INDICATOR or fewer than two items but still built, so selectDot
        // always has children to colour.
        indicator.setVisibility(bannerStyle == BannerConfig.NOT_INDICATOR || items.size() < 2 ? GONE : VISIBLE);
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        selectDot(pager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            // The selected dot is opaque white; the others are white at alpha 120 of 255.
            d.setColor(i == position ? Color.WHITE : Color.argb(120, 255, 255, 255));
            indicator.getChildAt(i).setBackground(d);
        }
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view is its own key object, as instantiateItem returns it.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View page;
            Object item = items.get(position);
            // The view loader is tried first, then the image loader; with neither, a blank view
            // still fills the slot.
            if (viewLoader != null) {
                com.ixtanex.kangarooread.tab_vip.view.BannerView v = viewLoader.createImageView(getContext());
                viewLoader.displayImage(getContext(), item, v);
                page = v;
            } else if (imageLoader != null) {
                android.widget.ImageView v = imageLoader.createImageView(getContext());
                imageLoader.displayImage(getContext(), item, v);
                page = v;
            } else {
                page = new View(getContext());
            }
            // position is captured per page, so a click reports the index of that page's item.
            page.setOnClickListener(v -> {
                if (listener != null) listener.OnBannerClick(position);
            });
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
