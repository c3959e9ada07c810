// Stand-in for hongyang FlowLayout (not served): a FlowLayout whose tags come from a TagAdapter and report taps.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TagFlowLayout extends FlowLayout {

    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        if (adapter != null) {
            adapter.setOnDataChangedListener(new Runnable() {
                @Override
                public void run() {
                    changeAdapter();
                }
            });
        }
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        if (adapter == null) return;
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (5 * density + 0.5f);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            // Each tag sits in a wrapper that takes its margins and reports the tap.
            FrameLayout tagView = new FrameLayout(getContext());
            MarginLayoutParams wrapperLp;
            ViewGroup.LayoutParams tagLp = tag.getLayoutParams();
            if (tagLp instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) tagLp;
                wrapperLp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                wrapperLp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
                tagView.addView(tag, new FrameLayout.LayoutParams(m.width, m.height));
            } else {
                wrapperLp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                wrapperLp.setMargins(margin, margin, margin, margin);
                tagView.addView(tag, new FrameLayout.LayoutParams(
                        tagLp == null ? LayoutParams.WRAP_CONTENT : tagLp.width,
                        tagLp == null ? LayoutParams.WRAP_CONTENT : tagLp.height));
            }
            addView(tagView, wrapperLp);
            final int position = i;
            // Taps only call the listener. Unlike hongyang's TagFlowLayout, there is no selected
            // state here, so tags never toggle checked and any maximum-selection setting has no
            // effect.
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
