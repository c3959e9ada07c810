/*
 * Builds a horizontal input row in code and reads hint, inputType and end text from the layout's
 * attributes. The row holds an icon that starts hidden, a single-line EditText that takes the
 * remaining width, and an end TextView that also starts hidden. Every tap on the end text goes
 * through callBtnOnClick, which does nothing until setOnEndBtnClickListener has set a listener.
 * After that, a press fires the listener once, and a CountDownTimer keeps the button disabled
 * until the timer finishes or the view is detached. setInputType decides whether characters start
 * hidden, and showText only swaps the transformation.
 */
package com.ixtanex.kangarooread.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One input row: an optional icon, the edit field and a text at the end. The end text is either a
 * note shown on demand (showEndText) or, once an end-button listener is set, the "get code" button
 * that counts down 60 seconds after each press. android:hint, android:inputType and android:text
 * (the end note) may come from XML.
 */
public class Input extends LinearLayout {
    /**
     * The order of this array fixes the TypedArray indices used in the constructor: 0 is text, 1
     * is hint and 2 is inputType.
     */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.inputType};
    private static final int COUNT_DOWN_SECONDS = 60;

    private final ImageView icon;
    private final EditText editText;
    private final TextView endText;
    private OnEndBtnClickListener onEndBtnClickListener;
    private CountDownTimer countDownTimer;
    private boolean passwordInput;

    public Input(Context context) {
        this(context, null);
    }

    public Input(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // dp() converts with the display density, so at density 2 this padding is 24 pixels on
        // each side.
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);

        icon = new ImageView(context);
        icon.setVisibility(GONE);
        LayoutParams iconLp = new LayoutParams(dp(20), dp(20));
        iconLp.rightMargin = dp(8);
        addView(icon, iconLp);

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(Color.parseColor("#333333"));
        editText.setHintTextColor(Color.parseColor("#BBBBBB"));
        // Width 0 with weight 1 gives the field whatever width the icon and the end text leave.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        endText = new TextView(context);
        endText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        endText.setTextColor(Color.parseColor("#FF6A00"));
        endText.setVisibility(GONE);
        // The end text is always clickable, but callBtnOnClick returns at once while no end-button
        // listener is set, so tapping a plain note does nothing.
        endText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callBtnOnClick();
            }
        });
        addView(endText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence hint = a.getText(1);
            if (hint != null) editText.setHint(hint);
            // TYPE_NULL serves as the default, so an absent inputType attribute leaves the
            // EditText's own type untouched.
            int type = a.getInt(2, InputType.TYPE_NULL);
            if (type != InputType.TYPE_NULL) editText.setInputType(type);
            CharSequence end = a.getText(0);
            if (end != null) endText.setText(end);
            a.recycle();
        }
    }

    private int dp(int value) {
        // The cast truncates: 12dp at density 1.5 is exactly 18 pixels, while 1dp at 1.5 becomes
        // 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        // Null becomes an empty string, and the cursor is then moved to the end of the new text.
        editText.setText(text == null ? "" : text);
        editText.setSelection(editText.getText().length());
    }

    public String getHintText() {
        CharSequence hint = editText.getHint();
        // Never returns null; an unset hint gives an empty string.
        return hint == null ? "" : hint.toString();
    }

    public void setHintText(String hint) {
        editText.setHint(hint);
    }

    public void setIconRes(int resId) {
        icon.setImageResource(resId);
        // The icon starts GONE and is shown only once an image is set; nothing in this class hides
        // it again.
        icon.setVisibility(VISIBLE);
    }

    /**
     * Input kinds by name: "number", "phone", "textPassword", "numberPassword"; anything else is
     * plain text.
     */
    public void setInputType(String type) {
        // The flag is reset first so that only the two password kinds leave it true. The last line
        // then shows the characters of plain kinds and hides those of password kinds.
        passwordInput = false;
        if ("number".equals(type)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("phone".equals(type)) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if ("textPassword".equals(type)) {
            passwordInput = true;
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if ("numberPassword".equals(type)) {
            passwordInput = true;
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        showText(!passwordInput);
    }

    /**
     * false hides the characters (password dots), true shows them.
     */
    public void showText(boolean show) {
        editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void showEndText(boolean show) {
        // This only changes visibility. After setOnEndBtnClickListener, the button's text and
        // enabled state stay as they are.
        endText.setVisibility(show ? VISIBLE : GONE);
    }

    public void setEndText(String text) {
        endText.setText(text);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Makes the end text the "get code" button: a press calls the listener and starts the count
     * down, during which further presses are ignored.
     */
    public void setOnEndBtnClickListener(OnEndBtnClickListener listener) {
        onEndBtnClickListener = listener;
        // Setting the listener resets the label and shows it even while a count down runs, but a
        // running timer overwrites the text on its next tick.
        endText.setText("获取验证码");
        endText.setVisibility(VISIBLE);
    }

    /**
     * Presses the end button from code (e.g. the code is sent as soon as the screen opens).
     */
    public void callBtnOnClick() {
        // A non-null countDownTimer marks a running count down. Repeated presses, whether tapped
        // or made from code, are dropped until onFinish or detach clears it.
        if (onEndBtnClickListener == null || countDownTimer != null) return;
        onEndBtnClickListener.onClick();
        // A disabled TextView no longer performs clicks, so taps stop here. Calls from code are
        // held back by the timer check above.
        endText.setEnabled(false);
        endText.setTextColor(Color.parseColor("#999999"));
        // The total is 60 * 1000 = 60000 ms, with one tick per second; the long literal keeps the
        // product in long arithmetic.
        countDownTimer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining milliseconds up to whole seconds: 59001 ms shows 60s and
                // 58999 ms shows 59s.
                endText.setText("重新发送(" + ((millisUntilFinished + 999) / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                // Clearing the field lets the next press start a new count down.
                countDownTimer = null;
                endText.setEnabled(true);
                endText.setTextColor(Color.parseColor("#FF6A00"));
                endText.setText("重新获取");
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops ticks from writing to a view that has left the window.
        // Clearing the field lets a later press start a fresh timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Called once per accepted press, before the count down starts.
     */
    public interface OnEndBtnClickListener {
        void onClick();
    }
}
