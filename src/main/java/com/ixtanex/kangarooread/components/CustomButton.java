/*
 * A clickable text view that can show a smaller second line under its main text. Every text change
 * goes through render. That includes setText, the setText call the TextView constructor makes, and
 * the sub-text setters. render rebuilds what is shown from the stored main text and, if there is
 * one, a styled sub line. The mRendering flag lets render call super.setText without the override
 * taking the combined string as new main text.
 */
package com.ixtanex.kangarooread.components;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
        // Centres the text only when the XML gives no android:gravity, so a layout's own gravity
        // is kept.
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

    // Optional second line under the text (e.g. "剩余3本"). No field initialisers: TextView's
    // constructor calls setText before they would run.
    private CharSequence mMainText;
    private CharSequence mSubText;
    private boolean mHideSubText;
    private Integer mSubTextColor;
    private boolean mRendering;

    /**
     * While render runs, the incoming text is already composed and goes straight to TextView.
     * Otherwise it becomes the main text and is composed again, so setText("开通") with sub text
     * "剩余3本" shows "开通\n剩余3本".
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (mRendering) {
            super.setText(text, type);
            return;
        }
        mMainText = text;
        render(type);
    }

    public void setSubText(CharSequence subText) {
        mSubText = subText;
        render(BufferType.NORMAL);
    }

    public void showSubText(boolean show) {
        mHideSubText = !show;
        render(BufferType.NORMAL);
    }

    public void setSubTextColor(int color) {
        mSubTextColor = color;
        render(BufferType.NORMAL);
    }

    /**
     * With main "开通" and sub "剩余3本", the builder holds "开通\n" (length 3), so the 0.75 size and
     * optional colour spans cover 3 to 7. A null main text shows as empty. A null, empty or hidden
     * sub text shows the main text alone.
     */
    private void render(BufferType type) {
        CharSequence shown = mMainText == null ? "" : mMainText;
        if (!mHideSubText && mSubText != null && mSubText.length() > 0) {
            SpannableStringBuilder sb = new SpannableStringBuilder(shown).append('\n');
            int start = sb.length();
            sb.append(mSubText);
            sb.setSpan(new RelativeSizeSpan(0.75f), start, sb.length(), 0);
            if (mSubTextColor != null) {
                sb.setSpan(new ForegroundColorSpan(mSubTextColor), start, sb.length(), 0);
            }
            shown = sb;
        }
        // The flag is raised only around the super call, so later setText calls from outside are
        // stored as main text again.
        mRendering = true;
        super.setText(shown, type);
        mRendering = false;
    }
}
