// Stand-in for SwipeMenuListView (not served): one button of a row's swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * No icon, id or Drawable background setters here, unlike the library's item.
 */
public class SwipeMenuItem {
    private final Context mContext;
    private String title;
    private Drawable background;
    private int titleSize;
    private int titleColor;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /** Title size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    Drawable getBackground() {
        return background;
    }

    /** Drawable or colour resource behind the button. */
    public void setBackground(int resId) {
        this.background = mContext.getResources().getDrawable(resId, mContext.getTheme());
    }

    public int getWidth() {
        return width;
    }

    /** Button width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }
}
