// Stand-in for AndroidSlidingUpPanel (served only for the Support library): a layout whose second child is a panel dragged up from the bottom over the first.
package com.sothree.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> mListeners = new ArrayList<>();
    private final Paint mCoveredFadePaint = new Paint();
    private final int mTouchSlop;
    private int mCoveredFadeColor = 0x99000000;
    private int mPanelHeight;
    private View mDragView;
    private View mScrollableView;

    private PanelState mState = PanelState.COLLAPSED;
    private float mSlideOffset; // 0 collapsed .. 1 expanded
    private float mDownX, mDownY;
    private float mDownOffset;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;
    private ValueAnimator mAnimator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    /**
     * Apart from super, attrs go unread here, so the panel height and fade colour stay at these
     * defaults until the setters change them; the library reads those and other settings from its
     * XML attributes and also draws a shadow above the panel, which this stub never does.
     */
    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPanelHeight = (int) (68 * getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setCoveredFadeColor(int color) {
        mCoveredFadeColor = color;
        invalidate();
    }

    public int getCoveredFadeColor() {
        return mCoveredFadeColor;
    }

    /** Height in pixels of the panel part visible while collapsed. */
    public void setPanelHeight(int val) {
        mPanelHeight = val;
        requestLayout();
    }

    public int getPanelHeight() {
        return mPanelHeight;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mListeners.add(listener);
    }

    /** Only drags starting on this view move the panel (the whole panel when null). */
    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    /** The scrolling view inside the panel; while it is scrolled down, dragging scrolls it instead of the panel. */
    public void setScrollableView(View scrollableView) {
        mScrollableView = scrollableView;
    }

    private View mainView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View panelView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int slideRange() {
        View panel = panelView();
        return panel == null ? 0 : Math.max(0, panel.getMeasuredHeight() - mPanelHeight);
    }

    private int panelTop(float offset) {
        return getMeasuredHeight() - getPaddingBottom() - mPanelHeight - (int) (offset * slideRange());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        View main = mainView();
        if (main != null) {
            main.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - mPanelHeight), MeasureSpec.EXACTLY));
        }
        View panel = panelView();
        if (panel != null) {
            LayoutParams lp = panel.getLayoutParams();
            int panelHeightSpec = lp != null && lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : lp != null && lp.height == LayoutParams.WRAP_CONTENT
                    ? MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            panel.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), panelHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = mainView();
        int left = getPaddingLeft();
        if (main != null) {
            main.layout(left, getPaddingTop(), left + main.getMeasuredWidth(), getPaddingTop() + main.getMeasuredHeight());
        }
        View panel = panelView();
        if (panel != null) {
            int top = mState == PanelState.HIDDEN ? getMeasuredHeight() : panelTop(mSlideOffset);
            panel.layout(left, top, left + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == mainView() && mSlideOffset > 0 && (mCoveredFadeColor >>> 24) != 0) {
            int alpha = (int) (((mCoveredFadeColor & 0xff000000) >>> 24) * mSlideOffset);
            mCoveredFadePaint.setColor(alpha << 24 | (mCoveredFadeColor & 0xffffff));
            canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), mCoveredFadePaint);
        }
        return result;
    }

    private void setSlideOffset(float offset) {
        mSlideOffset = Math.max(0, Math.min(1, offset));
        View panel = panelView();
        if (panel != null) {
            panel.offsetTopAndBottom(panelTop(mSlideOffset) - panel.getTop());
            for (PanelSlideListener listener : mListeners) listener.onPanelSlide(panel, mSlideOffset);
        }
        invalidate();
    }

    /**
     * States come only from dragging and settling here, so only DRAGGING, EXPANDED and COLLAPSED
     * are ever reported; the library also offers a public getter and setter for the panel state
     * and can settle at ANCHORED, and this stub has neither.
     */
    private void setState(PanelState state) {
        if (state == mState) return;
        PanelState previous = mState;
        mState = state;
        for (PanelSlideListener listener : mListeners) listener.onPanelStateChanged(panelView(), previous, state);
    }

    private boolean isOver(View view, float x, float y) {
        if (view == null || !view.isShown()) return false;
        int[] viewLoc = new int[2];
        int[] myLoc = new int[2];
        view.getLocationOnScreen(viewLoc);
        getLocationOnScreen(myLoc);
        Rect rect = new Rect(viewLoc[0] - myLoc[0], viewLoc[1] - myLoc[1],
                viewLoc[0] - myLoc[0] + view.getWidth(), viewLoc[1] - myLoc[1] + view.getHeight());
        return rect.contains((int) x, (int) y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = mSlideOffset;
                mDragging = false;
                if (mAnimator != null) mAnimator.cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                float dx = ev.getX() - mDownX;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx) && mState != PanelState.HIDDEN
                        && isOver(mDragView != null ? mDragView : panelView(), mDownX, mDownY)) {
                    boolean scrolledContent = mScrollableView != null && isOver(mScrollableView, mDownX, mDownY)
                            && mState == PanelState.EXPANDED
                            && (dy < 0 || mScrollableView.canScrollVertically(-1));
                    if (!scrolledContent) {
                        mDragging = true;
                        mDownY = ev.getY();
                        setState(PanelState.DRAGGING);
                    }
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOver(panelView(), ev.getX(), ev.getY());
        }
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int range = slideRange();
                if (range > 0) setSlideOffset(mDownOffset + (mDownY - ev.getY()) / range);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // This stub's release rule, in pixels per second with negative meaning upward:
                // below -1000 expands, above 1000 collapses, otherwise an offset past 0.5 expands,
                // so a slow release at 0.6 expands. The library instead settles through its drag
                // helper, using a density-scaled fling threshold and any anchor point set.
                boolean expand = velocity < -1000 || (velocity <= 1000 && mSlideOffset > 0.5f);
                smoothSlideTo(expand ? 1f : 0f, expand ? PanelState.EXPANDED : PanelState.COLLAPSED);
                return true;
            default:
                return true;
        }
    }

    private void smoothSlideTo(float target, final PanelState endState) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(mSlideOffset, target);
        // The settle always takes 250 ms here, while the library's drag helper derives the settle
        // time from distance and speed.
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSlideOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(endState);
            }
        });
        mAnimator.start();
    }
}
