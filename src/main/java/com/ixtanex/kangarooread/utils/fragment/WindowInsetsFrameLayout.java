/*
 * A `FrameLayout` that hands the same window insets to each of its children instead of letting one
 * child use them up. When a child is added it asks for insets to be applied again, so views added
 * later also receive them; removals trigger nothing.
 */
package com.ixtanex.kangarooread.utils.fragment;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class WindowInsetsFrameLayout extends FrameLayout {
    public WindowInsetsFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public WindowInsetsFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowInsetsFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // `requestApplyInsets` exists from API 20, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    // Triggers a new insets pass so the newly added child gets
                    // `onApplyWindowInsets` treatment like the existing ones.
                    WindowInsetsFrameLayout.this.requestApplyInsets();
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            int count = getChildCount();
            // Every child receives the same insets object, whatever an earlier child did with it,
            // and the insets are returned unchanged to the caller.
            for (int i = 0; i < count; i++) {
                getChildAt(i).dispatchApplyWindowInsets(insets);
            }
        }
        return insets;
    }
}
