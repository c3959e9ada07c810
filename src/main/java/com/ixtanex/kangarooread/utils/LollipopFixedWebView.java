/*
 * Web view that passes each scroll change to an optional offset listener. When a status listener
 * is set, it reports scrolling at once and the end of scrolling through a delayed check. Each
 * scroll change re-posts stopCheck 100 ms later, and stopCheck compares the current scroll Y with
 * the last one seen, then either reports the stop or checks again after another 100 ms. Pending
 * checks are dropped when the view leaves the window.
 */
package com.ixtanex.kangarooread.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;

import wendu.dsbridge.DWebView;

/**
 * The bridged web view of the app. On Android 5.0/5.1 it is built on a configuration context,
 * as the system WebView there fails on an AppCompat context. It reports scroll offsets, and the
 * stop of a scroll once the position has stayed put for a moment.
 */
public class LollipopFixedWebView extends DWebView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private static final long STOP_DELAY = 100;

    private OnScrollChangedListener onScrollChangedListener;
    private ObservableScrollView.OnScrollStatusListener onScrollStatusListener;
    private int lastCheckedY;

    /**
     * The stop is reported only when Y has not moved for a whole delay. For example, if scrolling
     * ends at Y 640, the check 100 ms later still sees 640 and calls onScrollStop once.
     */
    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastCheckedY) {
                if (onScrollStatusListener != null) onScrollStatusListener.onScrollStop();
            } else {
                lastCheckedY = getScrollY();
                postDelayed(this, STOP_DELAY);
            }
        }
    };

    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    private static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    public void setOnScrollStatusListener(ObservableScrollView.OnScrollStatusListener listener) {
        this.onScrollStatusListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        if (onScrollStatusListener != null) {
            onScrollStatusListener.onScrolling();
            // Removing the pending check first keeps a single check queued, so the stop is
            // reported once, 100 ms after the last scroll change.
            removeCallbacks(stopCheck);
            lastCheckedY = t;
            postDelayed(stopCheck, STOP_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, a queued check could call the status listener after the view is detached.
        removeCallbacks(stopCheck);
        super.onDetachedFromWindow();
    }
}
