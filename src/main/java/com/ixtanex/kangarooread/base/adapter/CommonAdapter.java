/*
 * Supplies list screens with a generic adapter that binds items of type T through
 * BaseQuickAdapter's stock view holder, with binding left to subclasses.
 */
package com.ixtanex.kangarooread.base.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 使用封装好的adapter
 */
public abstract class CommonAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    public CommonAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
