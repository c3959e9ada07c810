package com.ixtanex.kangarooread.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that marks a title line in a list item, so code can find it by its type.
 */
public class CustomTextView extends AppCompatTextView {

    /**
     * Adds no behaviour; the constructors only pass through, so it inflates from XML like a plain
     * text view.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
