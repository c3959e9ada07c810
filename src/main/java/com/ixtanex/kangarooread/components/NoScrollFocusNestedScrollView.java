package com.ixtanex.kangarooread.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that does not jump to a child when it takes focus (an edit field in a long
 * form); it scrolls only by touch or by code.
 */
public class NoScrollFocusNestedScrollView extends NestedScrollView {

    public NoScrollFocusNestedScrollView(Context context) {
        super(context);
    }

    public NoScrollFocusNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollFocusNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A zero delta keeps the scroll position when a focused child asks to be brought on screen.
     * Touch and explicit scroll calls still move the view.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
