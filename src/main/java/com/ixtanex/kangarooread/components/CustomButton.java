package com.ixtanex.kangarooread.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text button of the app: text, text colour and background come from XML (android:text,
 * android:textColor, android:background) or the setters below.
 */
public class CustomButton extends AppCompatTextView {

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
        setClickable(true);
    }

    public void setBackgroundRes(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * A disabled button takes no clicks (a state-list background shows it).
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
    }

    public boolean getEnable() {
        return isEnabled();
    }
}
