/*
 * Gives lists the same generic adapter base, but subclasses must also implement ItemTouchListener,
 * so they can be passed wherever that listener is expected.
 */
package com.ixtanex.kangarooread.base.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixtanex.kangarooread.base.ItemTouchListener;

import java.util.List;

public abstract class ItemTouchCommonAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> implements ItemTouchListener {
    public ItemTouchCommonAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
