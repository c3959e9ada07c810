/*
 * Provides a reusable title bar built from layout_action_bar, with a back area, a title, an end
 * text and sub-end text, and a bottom line. The attribute constructors inflate the layout, cache
 * the child views, and apply styleable attributes through the same public setters callers use
 * later, so XML and code share one path. The Context-only constructor skips init, which leaves
 * every child field null for the setters. Clicking the back area finishes the hosting Activity,
 * while clicks on the end text go to a listener the caller supplies.
 */
package com.ixtanex.kangarooread.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.Logs;

public class ActionBar extends RelativeLayout implements View.OnClickListener {

    private ImageView backIcon;

    private TextView titleText, endText, backText, endSubText;

    private View parent, line, backView;


    enum GRAVITY {
        START, CENTER, END
    }

    public ActionBar(Context context) {
        super(context);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_action_bar, this, true);
        line = view.findViewById(R.id.line);
        backView = view.findViewById(R.id.back_area);
        backText = view.findViewById(R.id.tv_actionbar_back);
        backIcon = view.findViewById(R.id.back);
        titleText = view.findViewById(R.id.title_t);
        endText = view.findViewById(R.id.right_t);
        parent = view.findViewById(R.id.actionbar);
        endSubText = view.findViewById(R.id.right_sub_t);
        setOnClick();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
        try {
            // Defaults when the attribute is absent: bottom line hidden, back area shown, back
            // text hidden.
            boolean showBaseLine = typedArray.getBoolean(11, false);
            showBottomLine(showBaseLine);

            boolean showBack = typedArray.getBoolean(9, true);
            showBack(showBack);

            boolean showBackText = typedArray.getBoolean(10, false);
            showBackText(showBackText);

            // A resource id of 0 means unset, so the layout's own back icon stays.
            int backIconResId = typedArray.getResourceId(2, 0);
            if (backIconResId != 0) {
                setBackIcon(backIconResId);
            }

            String titleTextStr = typedArray.getString(13);
            setTitleText(titleTextStr);

            // The integer is later applied as sp, so for example 18 means 18sp.
            int titleTextSize = typedArray.getInt(17, 0);
            if (titleTextSize != 0) {
                setTitleTextSize(titleTextSize);
            }

            // A color of 0 counts as unset, so fully transparent can't be applied through this
            // attribute.
            int titleTextColor = typedArray.getColor(15, 0);
            if (titleTextColor != 0) {
                setTitleTextColor(titleTextColor);
            }

            boolean showEndBtn = typedArray.getBoolean(12, false);
            showEndText(showEndBtn);

            String endTextStr = typedArray.getString(5);
            setEndText(endTextStr);

            int endTextSize = typedArray.getInt(8, 0);
            if (endTextSize != 0) {
                setEndTextSize(endTextSize);
            }

            int endTextColor = typedArray.getColor(7, 0);
            if (endTextColor != 0) {
                setEndTextColor(endTextColor);
            }

            // -1 is the unset sentinel, and opaque white is also -1 as an int, so a white
            // background attribute is ignored and the layout's own background stays.
            int backgroundColor = typedArray.getColor(3, -1);
            if (backgroundColor != -1) {
                setBackgroundColor(backgroundColor);
            }

            float titleTextAlpha = typedArray.getFloat(14, -1);
            if (titleTextAlpha != -1) {
                setTitleTextAlpha(titleTextAlpha);
            }

            int endTextImage = typedArray.getResourceId(4, 0);
            if (endTextImage != 0) {
                setEndTextImage(endTextImage);
            }

            // Mapped by setTitleTextGravity(int): 1 gives CENTER, 2 gives END and any other value
            // gives START.
            int titleTextGravity = typedArray.getInt(16, -1);
            if (titleTextGravity != -1) {
                setTitleTextGravity(titleTextGravity);
            }

            int endTextBgResId = typedArray.getResourceId(6, 0);
            if (endTextBgResId != 0) {
                setEndTextBackgroundRes(endTextBgResId);
            }
        } catch (Exception e) {
            Logs.loge("error", e.toString());
        } finally {
            typedArray.recycle();
        }
    }

    public void setTitleTextGravity(GRAVITY gravity) {
        // Fresh WRAP_CONTENT params replace any the title had, so margins or rules from the layout
        // are dropped.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        if (gravity == GRAVITY.START) {
            // START places the title right of the back area; END adds no rule, leaving the title
            // at the parent's top-left default.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.back_area);
        } else if (gravity == GRAVITY.CENTER) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        titleText.setLayoutParams(layoutParams);
    }

    /**
     * Accepts the raw attribute value; for example 2 becomes END, and 0 or 5 become START.
     */
    public void setTitleTextGravity(int gravity) {
        GRAVITY gravity1;
        switch (gravity) {
            case 1:
                gravity1 = GRAVITY.CENTER;
                break;
            case 2:
                gravity1 = GRAVITY.END;
                break;
            default:
                gravity1 = GRAVITY.START;
                break;
        }
        setTitleTextGravity(gravity1);
    }

    private void setOnClick() {
        // Only the back area is wired to this view's onClick.
        backView.setOnClickListener(this);
    }

    public void showBottomLine(boolean b) {
        line.setVisibility(b ? VISIBLE : GONE);
    }

    public void showBack(boolean b) {
        backView.setVisibility(b ? VISIBLE : GONE);
    }

    public void showBackText(boolean b) {
        backText.setVisibility(b ? VISIBLE : GONE);
    }

    public void setBackIcon(int resId) {
        backIcon.setImageResource(resId);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    public String getTitleText() {
        return titleText.getText().toString();
    }

    public void setTitleTextAlpha(float alpha) {
        titleText.setAlpha(alpha);
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setTitleTextSize(int size) {
        // The size is taken in sp, so text follows the user's font scale.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTitleTextBold() {
        titleText.getPaint().setFakeBoldText(true);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors the inner actionbar view rather than this RelativeLayout itself.
        parent.setBackgroundColor(color);
    }

    public void showEndText(boolean b) {
        endText.setVisibility(b ? VISIBLE : GONE);
    }

    public void showSubEndText(boolean b) {
        endSubText.setVisibility(b ? VISIBLE : GONE);
    }

    public void setEndText(String text) {
        endText.setText(text);
    }

    public void setEndTextColor(int color) {
        endText.setTextColor(color);
    }

    public void setEndTextSize(int size) {
        endText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setEndTextBackgroundRes(int resId) {
        endText.setBackgroundResource(resId);
    }

    public void setOnEndBtnClickListener(OnClickListener listener) {
        // End text clicks go straight to the caller's listener and never reach this view's
        // onClick.
        endText.setOnClickListener(listener);
    }

    public void setEndTextImage(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // Bounds are required by setCompoundDrawables; the image sits to the left of the end text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        endText.setCompoundDrawables(drawable, null, null, null);
    }

    public void setSubEndTextImage(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        endSubText.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.back_area) {
            // Only a context that is itself an Activity is finished; a context wrapping one does
            // nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

}
