/*
 * Extends the tab layout so that the last list passed to setTabData is kept and can be read back
 * through getTabDatas.
 */
package com.ixtanex.kangarooread.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

/**
 * CommonTabLayout that keeps the tab entities it was given, so callers can look tabs up.
 */
public class MyCommonTabLayout extends CommonTabLayout {
    private ArrayList<CustomTabEntity> tabDatas = new ArrayList<>();

    public MyCommonTabLayout(Context context) {
        super(context);
    }

    public MyCommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        // A null list is stored as an empty one so getTabDatas never returns null, while super
        // still receives the argument as given. The caller's list object itself is kept, so later
        // changes to it show through.
        tabDatas = tabEntitys == null ? new ArrayList<CustomTabEntity>() : tabEntitys;
        super.setTabData(tabEntitys);
    }

    public ArrayList<CustomTabEntity> getTabDatas() {
        return tabDatas;
    }
}
