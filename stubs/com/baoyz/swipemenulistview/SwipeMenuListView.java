// Stand-in for SwipeMenuListView (not served): a ListView whose rows slide left to reveal menu buttons.
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mSwiping;
    private float mStartOffset;
    private RowLayout mTouchRow;
    private RowLayout mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mTouchRow = rowAt((int) ev.getX(), (int) ev.getY());
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.animateTo(0);
                    mOpenRow = null;
                    return true;
                }
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) return true;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (!mSwiping && mTouchRow != null && mTouchRow.menuWidth() > 0
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
            requestDisallowInterceptTouchEvent(true);
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !mSwiping) startsSwipe(ev);
        if (!mSwiping) return super.onTouchEvent(ev);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                mTouchRow.setOffset(mStartOffset + (mDownX - ev.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSwiping = false;
                // Only the drag distance decides here: past half the menu width the row opens,
                // otherwise it closes; the library also opens on a fling, which this stub does not
                // track.
                boolean open = mTouchRow.mOffset > mTouchRow.menuWidth() / 2f;
                mTouchRow.animateTo(open ? mTouchRow.menuWidth() : 0);
                mOpenRow = open ? mTouchRow : null;
                return true;
            default:
                return true;
        }
    }

    private RowLayout rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) return null;
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof RowLayout ? (RowLayout) child : null;
    }

    public interface OnMenuItemClickListener {
        /** Return false to close the menu after the tap. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** A row: the adapter's view with the menu laid out to its right. */
    private class RowLayout extends ViewGroup {
        private View mContent;
        private LinearLayout mMenuView;
        private float mOffset;
        int position;

        RowLayout(Context context) {
            super(context);
        }

        void bind(View content, SwipeMenu menu, int position) {
            this.position = position;
            if (mContent != content) {
                if (mContent != null) removeView(mContent);
                if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
                mContent = content;
                addView(content, 0);
            }
            if (mMenuView != null) removeView(mMenuView);
            mMenuView = buildMenuView(menu);
            addView(mMenuView);
            setOffset(0);
        }

        private LinearLayout buildMenuView(final SwipeMenu menu) {
            LinearLayout menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                if (item.getTitleSize() > 0) button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                if (item.getBackground() != null) button.setBackground(item.getBackground());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        if (!keepOpen) {
                            animateTo(0);
                            if (mOpenRow == RowLayout.this) mOpenRow = null;
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return menuView;
        }

        int menuWidth() {
            return mMenuView == null ? 0 : mMenuView.getMeasuredWidth();
        }

        void setOffset(float offset) {
            mOffset = Math.max(0, Math.min(menuWidth(), offset));
            if (mContent != null) mContent.setTranslationX(-mOffset);
            if (mMenuView != null) mMenuView.setTranslationX(-mOffset);
        }

        void animateTo(float target) {
            ValueAnimator animator = ValueAnimator.ofFloat(mOffset, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = mContent.getLayoutParams();
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            int height = mContent.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            mContent.layout(0, 0, width, mContent.getMeasuredHeight());
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mContent.getMeasuredHeight());
        }
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(getContext());
            View content = mAdapter.getView(position, row.mContent, parent);
            // A new SwipeMenu is made and the creator called on every getView, recycled rows
            // included, whereas the library builds a row's menu only when it makes a new row.
            SwipeMenu menu = new SwipeMenu(getContext(), mAdapter.getItemViewType(position));
            if (mMenuCreator != null) mMenuCreator.create(menu);
            row.bind(content, menu, position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        // Rows are all RowLayouts; the wrapped adapter's type only picks the menu.
        @Override
        public int getItemViewType(int position) {
            // Fixed at one type here, unlike the library's adapter, which returns the wrapped
            // adapter's view type and type count.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
