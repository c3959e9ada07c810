/*
 * Reports every scroll change and detects the end of a scroll by polling. Each onScrollChanged
 * fires onScrolling, records the new Y and re-posts stopCheck. stopCheck fires onScrollStop once
 * the Y position has not moved over one STOP_DELAY interval. The pending check is removed when the
 * view is detached.
 */
package com.ixtanex.kangarooread.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that reports scrolling and, once the position has stayed put for a moment,
 * the stop of a scroll.
 */
public class ObservableScrollView extends NestedScrollView {

    public interface OnScrollStatusListener {
        void onScrolling();

        void onScrollStop();
    }

    /**
     * Milliseconds between position checks; a stop is reported no sooner than this after the last
     * scroll event.
     */
    private static final long STOP_DELAY = 100;

    private OnScrollStatusListener statusListener;
    private int lastCheckedY;

    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            // Compares with the Y seen one delay ago; if it has moved, the new Y is stored and the
            // check runs again after another delay.
            if (getScrollY() == lastCheckedY) {
                if (statusListener != null) statusListener.onScrollStop();
            } else {
                lastCheckedY = getScrollY();
                postDelayed(this, STOP_DELAY);
            }
        }
    };

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollStatusListener(OnScrollStatusListener listener) {
        this.statusListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (statusListener != null) statusListener.onScrolling();
        // Removing the earlier post keeps a single pending check, so fast scrolling does not pile
        // up callbacks.
        removeCallbacks(stopCheck);
        lastCheckedY = t;
        postDelayed(stopCheck, STOP_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending check keeps onScrollStop from firing after the view has left the
        // window.
        removeCallbacks(stopCheck);
        super.onDetachedFromWindow();
    }
}
