/*
 * Inflates a two-sided tab header and records the selected side in currentIndex: -1 for none, 0
 * for left and 1 for right. Taps on either side and outside callers both go through switchTo,
 * which restyles the indicators and texts and then notifies the OnTabClickListener.
 * switchWithoutListener applies the same change without notifying. Texts and background come from
 * XML attributes in init, or later from the public setters.
 */
package com.ixtanex.kangarooread.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.Logs;

public class Tab extends RelativeLayout {
    private View mView;
    private View mRoot;
    private View mLeftView;
    private TextView mLeftText;
    private TextView mRightText;
    private View mLeftIndicator;
    private View mRightIndicator;
    private View mRightView;
    /**
     * Starts at -1 so the first switch to either side always applies its styling and, through
     * switchTo, fires the listener.
     */
    private int currentIndex = -1;

    public interface OnTabClickListener {
        /**
         * Called only when the selection actually changes; true means the left side was chosen.
         */
        void onTabClick(boolean isLeft);
    }

    private OnTabClickListener onTabClickListener;

    public Tab(Context context) {
        super(context);
    }

    public Tab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Tab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inflation attaches the layout to this view, so the views found here are children of this
     * Tab, and the left and right containers route taps through switchTo. Attribute indexes 2 and
     * 3 give the texts and index 0 a background resource, where 0 means none. Any exception while
     * reading is logged, and the TypedArray is still recycled in finally.
     */
    private void init(Context context, AttributeSet attrs) {
        mView = LayoutInflater.from(context).inflate(R.layout.layout_tab, this, true);
        mRoot = mView.findViewById(R.id.rl_root);
        mLeftText = (TextView) mView.findViewById(R.id.tv_left);
        mRightText = (TextView) mView.findViewById(R.id.tv_right);
        mLeftIndicator = mView.findViewById(R.id.indicator_tab_left);
        mRightIndicator = mView.findViewById(R.id.indicator_tab_right);
        mLeftView = mView.findViewById(R.id.ll_tab_lfet);
        mRightView = mView.findViewById(R.id.ll_tab_right);
        mLeftView.setOnClickListener(v -> switchTo(true));
        mRightView.setOnClickListener(v -> switchTo(false));
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Tab);
        try {
            setLeftText(ta.getString(2));
            setRightText(ta.getString(3));
            int bg = ta.getResourceId(0, 0);
            if (bg != 0) {
                setBackgroundRes(bg);
            }
            // Applied only when a color is given; it then replaces any background resource set
            // above on the root.
            if (ta.hasValue(1)) {
                setBackgroundColor(ta.getColor(1, 0));
            }
        } catch (Exception e) {
            Logs.loge("error", e.toString());
        } finally {
            ta.recycle();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        mRoot.setBackgroundColor(color);
    }

    public void setBackgroundRes(int res) {
        mRoot.setBackgroundResource(res);
    }

    public void setLeftText(String s) {
        mLeftText.setText(s);
    }

    public void setRightText(String s) {
        mRightText.setText(s);
    }

    /**
     * Does nothing when the requested side is already selected, so repeated taps on the same tab
     * neither restyle nor re-notify. Otherwise the chosen side shows its indicator and 20sp text,
     * the other hides its indicator and drops to 16sp, and the listener, if set, is told which
     * side was picked.
     */
    public void switchTo(boolean left) {
        if (left) {
            if (currentIndex != 0) {
                currentIndex = 0;
                mLeftIndicator.setVisibility(VISIBLE);
                mRightIndicator.setVisibility(GONE);

                mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(left);
                }
            }
        } else {
            if (currentIndex != 1) {
                currentIndex = 1;
                mLeftIndicator.setVisibility(GONE);
                mRightIndicator.setVisibility(VISIBLE);

                mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                if (onTabClickListener != null) {
                    onTabClickListener.onTabClick(left);
                }
            }
        }
    }

    /**
     * Keeps currentIndex in step with the visuals, so a later switchTo to the same side is a no-op
     * and does not notify.
     */
    public void switchWithoutListener(boolean left) {
        if (left) {
            if (currentIndex != 0) {
                currentIndex = 0;
                mLeftIndicator.setVisibility(VISIBLE);
                mRightIndicator.setVisibility(GONE);

                mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            }
        } else {
            if (currentIndex != 1) {
                currentIndex = 1;
                mLeftIndicator.setVisibility(GONE);
                mRightIndicator.setVisibility(VISIBLE);

                mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            }
        }
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    public int getCurrentTab() {
        return currentIndex;
    }

    /**
     * Gives both containers fresh LinearLayout params of wrapped width and full height, dropping
     * any earlier margins. leftMaring is in dp and becomes the left container's right margin in
     * pixels; for example, 10 at a density of 2 gives 20px between the tabs.
     */
    public void setHorizonalMode(int leftMaring) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.rightMargin = ConvertUtils.dp2px(leftMaring);
        mLeftView.setLayoutParams(lp);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mRightView.setLayoutParams(lp);
    }
}
