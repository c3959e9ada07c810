/*
 * A LinearLayoutManager that turns down every request from a child to be scrolled into view, so
 * the RecyclerView stays where it is when, for instance, a child gains focus. Layout and user
 * scrolling otherwise follow the parent class.
 */
package com.ixtanex.kangarooread.utils.layout_manager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FoucsLinearLayoutManager extends LinearLayoutManager {

	public FoucsLinearLayoutManager(Context context) {
		super(context);
	}

	public FoucsLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public FoucsLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
						  int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * 忽略子View（如获取焦点的EditText）的显示请求，recyclerview不因此滚动
	 */
	@Override
	public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
								   boolean immediate) {
		return false;
	}

	/**
	 * The overload carrying the focused-child flag is refused the same way; returning false
	 * reports that no scroll was performed.
	 */
	@Override
	public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
								   boolean immediate,
								   boolean focusedChildVisible) {
		return false;
	}
}
