/*
 * Builds the content view of each subclass, putting its layout under an inflated action bar inside
 * a vertical LinearLayout when showActionBar returns true, and setting the layout directly
 * otherwise. Subclasses supply the layout id, title, back-button flag, background color and
 * action-bar flag through abstract methods that onCreate reads once. The protected setters then
 * look up views inside mActionBar to change the title, the right-hand text, icons, colors and
 * title placement after creation.
 */
package com.ixtanex.kangarooread.base.base_activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.ixtanex.kangarooread.R;

/**
 * 基本带actionbar的公共Activity
 */
public abstract class CommonActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null when showActionBar returned false. Every setter below dereferences it, so call them
     * only when the action bar is shown.
     */
    protected ViewGroup mActionBar;
    /**
     * Holds the action bar followed by the content; it is null without an action bar, which
     * setFitsSystemWindows checks.
     */
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (showActionBar()) {
            layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            mActionBar = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_actionbar, null);

            ((TextView) mActionBar.findViewById(R.id.action_bar_title)).setText(TextUtils.isEmpty(getActionBarTitle()) ? "" : getActionBarTitle());

            if (showBackBtn()) {
                mActionBar.findViewById(R.id.action_bar_back_container).setVisibility(View.VISIBLE);
                mActionBar.findViewById(R.id.action_bar_back_container).setOnClickListener(view -> finish());

                // The background color is only read and applied when the back button is shown. A
                // value of 0 means the layout keeps its own background.
                int bgcolor = getActionBarBackgroundColor();
                if (bgcolor != 0) {
                    setActionBarBackgroundColor(bgcolor);
                }
            }
            mActionBar.setFitsSystemWindows(true);
            layout.addView(mActionBar);

            layout.setBackgroundColor(Color.WHITE);
            // attachToRoot true appends the inflated content below the action bar inside the
            // vertical layout.
            LayoutInflater.from(this).inflate(getLayoutId(), layout, true);
            setContentView(layout);
        } else {
            // Without an action bar both layout and mActionBar stay null.
            setContentView(getLayoutId());
        }
    }

    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        if (layout != null) {
            layout.setFitsSystemWindows(fitsSystemWindows);
        }
    }

    protected TextView getRightTextView() {
        return mActionBar.findViewById(R.id.tv_actionbar_right);
    }

    protected void setRightText(String text, float size) {
        ((TextView) mActionBar.findViewById(R.id.tv_actionbar_right)).setText(text);
        ((TextView) mActionBar.findViewById(R.id.tv_actionbar_right)).setTextSize(size);

    }

    protected void showRightText(boolean show) {
        ((TextView) mActionBar.findViewById(R.id.tv_actionbar_right)).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void setRightTextClick(View.OnClickListener listener) {
        ((TextView) mActionBar.findViewById(R.id.tv_actionbar_right)).setOnClickListener(listener);
    }

    protected void setRightImage(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // Bounds must be set because setCompoundDrawables draws with the drawable's existing
        // bounds, unlike the WithIntrinsicBounds variant; here they are set to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) mActionBar.findViewById(R.id.tv_actionbar_right)).setCompoundDrawables(drawable, null, null, null);
        ((TextView) mActionBar.findViewById(R.id.tv_actionbar_right)).setCompoundDrawablePadding(ConvertUtils.dp2px(5));
    }

    protected void setSubRightImage(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) mActionBar.findViewById(R.id.action_bar_sub_text)).setCompoundDrawables(drawable, null, null, null);
        ((TextView) mActionBar.findViewById(R.id.action_bar_sub_text)).setCompoundDrawablePadding(ConvertUtils.dp2px(5));
    }

    protected void setRightTextColor(int colorId) {
        ((TextView) mActionBar.findViewById(R.id.tv_actionbar_right)).setTextColor(colorId);
    }

    protected void setBackIcon(int resId) {
        ((ImageView) mActionBar.findViewById(R.id.action_bar_back)).setImageResource(resId);
    }

    protected void setTitleTextColot(int colorId) {
        ((TextView) mActionBar.findViewById(R.id.action_bar_title)).setTextColor(colorId);
    }

    protected void setTitleImage(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) mActionBar.findViewById(R.id.action_bar_title)).setCompoundDrawablePadding(ConvertUtils.dp2px(7));
        ((TextView) mActionBar.findViewById(R.id.action_bar_title)).setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * drawablePadding is passed through as pixels. direction picks one side out of Gravity.START,
     * TOP, END and BOTTOM; any other value clears all four drawables.
     */
    protected void setTitleImage(int resId, int drawablePadding, int direction) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) mActionBar.findViewById(R.id.action_bar_title)).setCompoundDrawablePadding(drawablePadding);
        ((TextView) mActionBar.findViewById(R.id.action_bar_title)).setCompoundDrawables(direction == Gravity.START ? drawable : null, direction == Gravity.TOP ? drawable : null, direction == Gravity.END ? drawable : null, direction == Gravity.BOTTOM ? drawable : null);
    }

    public void setTitle(String title) {
        ((TextView) mActionBar.findViewById(R.id.action_bar_title)).setText(title);
    }

    protected void setActionBarBackgroundColor(int bgcolor) {
        // Colors the inner action_bar_layout view, not mActionBar itself.
        mActionBar.findViewById(R.id.action_bar_layout).setBackgroundColor(bgcolor);
    }

    protected void setTitleGravity(int gravity) {
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mActionBar.findViewById(R.id.action_bar_title).getLayoutParams());
        // Only CENTER and START are handled; other values leave the params unchanged. Rules are
        // only ever added, so calling with START after CENTER keeps both rules.
        switch (gravity) {
            case Gravity.CENTER:
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
            case Gravity.START:
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.action_bar_back_container);
                break;
        }
        mActionBar.findViewById(R.id.action_bar_title).setLayoutParams(layoutParams);
    }

    protected abstract int getLayoutId();

    protected abstract boolean showBackBtn();

    protected abstract String getActionBarTitle();

    protected abstract int getActionBarBackgroundColor();

    protected abstract boolean showActionBar();

    /**
     * The empty default lets subclasses pass this activity as a listener and override only what
     * they need.
     */
    @Override
    public void onClick(View view) {

    }

}
