package com.ixtanex.kangarooread.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that tells, before each flip, the index of the child about to be shown, so its
 * content can be filled in first.
 */
public class MyViewFlipper extends ViewFlipper {

    public interface OnViewCountListener {
        void onViewCount(int index);
    }

    private OnViewCountListener listener;

    public MyViewFlipper(Context context) {
        super(context);
    }

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewCountListener(OnViewCountListener listener) {
        this.listener = listener;
    }

    @Override
    public void showNext() {
        // Called before super so the incoming child can be filled before it appears.
        if (listener != null && getChildCount() > 0) {
            // Wraps after the last child: with 3 children and child 2 displayed, index 0 is
            // reported.
            listener.onViewCount((getDisplayedChild() + 1) % getChildCount());
        }
        super.showNext();
    }

    @Override
    public void showPrevious() {
        if (listener != null && getChildCount() > 0) {
            // Adding the child count keeps the index non-negative: with child 0 of 3 displayed,
            // index 2 is reported.
            listener.onViewCount((getDisplayedChild() - 1 + getChildCount()) % getChildCount());
        }
        super.showPrevious();
    }
}
