/*
 * An `EditText` that keeps a scrolling parent from taking over its touch gestures, so dragging
 * inside the field scrolls the field rather than the surrounding container.
 */
package com.ixtanex.kangarooread.utils.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class EditTextWithScrollView extends AppCompatEditText {


    public EditTextWithScrollView(Context context) {
        super(context);
        init();
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Asks the parent chain not to intercept this gesture; `ViewGroup` clears the flag at
            // each new down and at up or cancel, so it is set again here.
            getParent().requestDisallowInterceptTouchEvent(true);

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // Repeated on every move so the request holds for the whole drag.
            getParent().requestDisallowInterceptTouchEvent(true);


        } else if (event.getAction() == MotionEvent.ACTION_UP) {

        }
        return super.onTouchEvent(event);
    }

    private void init() {
    }

}
