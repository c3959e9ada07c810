/*
 * A quantity picker with decrement and increment buttons around an editable number, keeping the
 * count between one and a maximum. Taps go through setCount, which rewrites the text. The text
 * watcher clamps any text, typed or set, and reports the result to the optional
 * OnCountChangeListener. Button changes therefore reach the listener through the same watcher.
 */
package com.ixtanex.kangarooread.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.Logs;

public class CountEditView extends LinearLayout implements View.OnClickListener {

    private View leftBtn, centerBtn, rightBtn;
    private EditText etCount;
    private int count = 1;
    /**
     * This stays Integer.MAX_VALUE when the view is built with the one-argument constructor or
     * when the attribute is absent.
     */
    private int maxCount = Integer.MAX_VALUE;
    private OnCountChangeListener onCountChangeListener;

    public CountEditView(Context context) {
        super(context);
        init(context);
    }

    public CountEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CountEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Shared by all constructors. The overload that reads attributes calls it first, so the
     * buttons exist before their backgrounds are applied.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.count_edit_view, this);
        leftBtn = findViewById(R.id.ll_left_btn);
        leftBtn.setOnClickListener(this);
        rightBtn = findViewById(R.id.ll_right_btn);
        rightBtn.setOnClickListener(this);
        centerBtn = findViewById(R.id.ll_center_btn);
        centerBtn.setOnClickListener(this);
        etCount = findViewById(R.id.et_count);
        //添加监听，把输入的数量限制在1到maxCount之间
        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Empty text becomes 1. Clamping calls setCount, whose setText runs this watcher
                // again with an in-range value. The listener therefore hears the clamped count
                // twice. For example, typing 0 leads to setCount(1): the inner pass stores 1 and
                // notifies, then the outer pass notifies again.
                if (!TextUtils.isEmpty(edt.toString())) {
                    // Text that does not parse as a long is treated as above max when it is all
                    // digits (too many of them) and as below one otherwise.
                    long value;
                    try {
                        value = Long.parseLong(edt.toString());
                    } catch (NumberFormatException e) {
                        value = edt.toString().matches("[0-9]+") ? Long.MAX_VALUE : 0;
                    }
                    if (value < 1) {
                        setCount(1);
                    } else if (value > maxCount) {
                        setCount(maxCount);
                    } else {
                        // An in-range value is stored without calling setText, which ends the
                        // re-entry.
                        count = (int) value;
                    }
                } else {
                    setCount(1);
                }
                if (onCountChangeListener != null) {
                    onCountChangeListener.onCountChanged(count);
                }
            }
        });
    }

    private void init(Context context, AttributeSet attrs) {
        init(context);
        // Attributes are read by index. The value at index 4 becomes the maximum, and resource ids
        // at 3, 2 and 5 set the left, center and right backgrounds. A result of -1 means the
        // attribute is not set.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CountEditView);
        try {
            setMaxCount(array.getInt(4, Integer.MAX_VALUE));
            int leftBtnBg = array.getResourceId(3, -1);
            if (leftBtnBg != -1) {
                setLeftBtnBackgroundRes(leftBtnBg);
            }
            int centerBtnBg = array.getResourceId(2, -1);
            if (centerBtnBg != -1) {
                setCenterBtnBackgroundRes(centerBtnBg);
            }
            int rightBtnBg = array.getResourceId(5, -1);
            if (rightBtnBg != -1) {
                setRightBtnBackgroundRes(rightBtnBg);
            }
        } catch (Exception e) {
            Logs.loge("error", e.toString());
        } finally {
            // Runs whether or not reading failed. Any exception is only logged, so the defaults
            // set so far remain.
            array.recycle();
        }
    }

    /**
     * A new maximum does not re-clamp the current count. It takes effect on the next text change
     * or button tap.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    private void setLeftBtnBackgroundRes(int res) {
        leftBtn.setBackgroundResource(res);
    }

    private void setCenterBtnBackgroundRes(int res) {
        centerBtn.setBackgroundResource(res);
    }

    private void setRightBtnBackgroundRes(int res) {
        rightBtn.setBackgroundResource(res);
    }

    /**
     * No range check happens here, so callers pass values from 1 to maxCount. setText triggers the
     * watcher and notifies the listener, and the cursor is then moved to the end of the text.
     */
    public void setCount(int count) {
        this.count = count;
        this.etCount.setText(String.valueOf(count));
        EditText etCount = this.etCount;
        etCount.setSelection(etCount.getText().toString().length());
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.ll_left_btn:
                    // Decrement stops at 1 and increment stops at maxCount, so taps at either end
                    // do nothing.
                    if (count > 1) {
                        setCount(count - 1);
                    }
                    break;
                case R.id.ll_right_btn:
                    if (count < maxCount) {
                        setCount(count + 1);
                    }
                    break;
            }
        }
    }

    public void setOnCountChangeListener(OnCountChangeListener onCountChangeListener) {
        this.onCountChangeListener = onCountChangeListener;
    }

    public interface OnCountChangeListener {
        void onCountChanged(int count);
    }
}
