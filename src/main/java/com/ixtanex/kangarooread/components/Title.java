/*
 * Inflates a title bar holding an icon and a text view, and applies an optional icon, text, color
 * and size from XML attributes; the public setters allow later changes.
 */
package com.ixtanex.kangarooread.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.Logs;

public class Title extends RelativeLayout {
    private View mView;
    private ImageView icon;
    private TextView title;

    public Title(Context context) {
        super(context);
    }

    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Title(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Zero stands for an absent value for the icon resource, color and size, so those keep the
     * layout's defaults, and a fully transparent color of 0 cannot be set from XML here. Any
     * exception while reading is logged, and the TypedArray is recycled in finally.
     */
    private void init(Context context, AttributeSet attrs) {
        mView = LayoutInflater.from(context).inflate(R.layout.layout_custom_title, this, true);
        icon = (ImageView) mView.findViewById(R.id.icon);
        title = (TextView) mView.findViewById(R.id.title);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Title);
        try {
            int iconRes = ta.getResourceId(0, 0);
            if (iconRes != 0) {
                setIconImage(iconRes);
            }
            setText(ta.getString(1));
            int color = ta.getColor(2, 0);
            if (color != 0) {
                setTextColor(color);
            }
            int size = ta.getInt(3, 0);
            if (size != 0) {
                setTextSize(size);
            }
        } catch (Exception e) {
            Logs.loge("error", e.toString());
        } finally {
            ta.recycle();
        }
    }

    private void setIconImage(int res) {
        icon.setImageResource(res);
    }

    public void setText(String s) {
        title.setText(s);
    }

    public void setTextColor(int textColor) {
        title.setTextColor(textColor);
    }

    /**
     * The value is read as scaled pixels, so 18 gives 18sp, which follows the user's font scale.
     */
    public void setTextSize(int sp) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}
