/*
 * Text view that sends a tap to the clickable span under the finger and otherwise lets normal
 * TextView touch handling run, so the view's own click listener still works. spanAt maps the touch
 * point into layout coordinates and finds the span at that character offset. onTouchEvent consumes
 * every event that lands on a span and fires the span only on release.
 */
package com.ixtanex.kangarooread.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text whose clickable spans take their taps, while taps elsewhere go to the view's own click
 * listener (or the parent), unlike LinkMovementMethod which swallows them.
 */
public class ControlClickSpanTextView extends AppCompatTextView {

    public ControlClickSpanTextView(Context context) {
        super(context);
    }

    public ControlClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlClickSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ClickableSpan spanAt(MotionEvent event) {
        if (!(getText() instanceof Spanned) || getLayout() == null) return null;
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal clamps to the nearest character, so without this bound a tap in
        // blank space right of a short line would still hit a span at that line's end.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null;
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableSpan span = spanAt(event);
        if (span != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                span.onClick(this);
            }
            // Consuming ACTION_DOWN over a span is what keeps the later ACTION_UP coming to this
            // view; without it the span would never fire.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
