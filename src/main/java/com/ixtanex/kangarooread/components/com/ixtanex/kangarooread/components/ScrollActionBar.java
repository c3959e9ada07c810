/*
 * Provides a header bar whose content fades in as a nearby list or scroll view scrolls. init
 * inflates a container and applies optional XML attributes for background, body layout, body
 * height and the full-fade distance. addScrollListener, called once the bar has a parent, finds
 * the scrolling view beside it. It then maps scroll distance to an alpha between 0 and 1 on the
 * container and reports that value to the listener. totalScrollHeight, shared by both scroll
 * paths, is the distance at which the bar becomes fully opaque.
 */
package com.ixtanex.kangarooread.components.com.ixtanex.kangarooread.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.base.base_activity.BaseActivity;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.Logs;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ScrollActionBar extends LinearLayout {

    /**
     * Scroll distance in pixels at which alpha reaches 1; zero or less means the NestedScrollView
     * path stays at 0 and a measurable RecyclerView offset gives 0.
     */
    private int totalScrollHeight = 0;
    /**
     * Inner container that holds the single body view and receives background and alpha changes,
     * so the outer LinearLayout itself is never faded.
     */
    private LinearLayout mRoot;

    public ScrollActionBar(Context context) {
        super(context);
        init(context, null);
    }

    public ScrollActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ScrollActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_scroll_action_bar, this, true);
        // mRoot must be found before the attributes are applied, because setBackgroundColor,
        // addBody and setBodyHeight all write to it.
        mRoot = view.findViewById(R.id.ll_scroll_action_bar);
        if (attrs != null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScrollActionBar);
            try {
                //背景颜色
                int resId = ta.getColor(2, -1);
                if (resId != -1){
                    setBackgroundColor(resId);
                }

                //主体部分布局
                resId = ta.getResourceId(3, -1);
                if (resId != -1){
                    addBody(resId);
                }

                //整体的高度
                resId = ta.getInt(5, -1);
                if (resId != -1){
                    setTotalScrollHeight(resId);
                }

                //布局主体高度
                resId = ta.getInt(4, -1);
                if (resId != -1){
                    setBodyHeight(resId);
                }
            } catch (Exception e){
                Logs.loge("error", e.toString());
            } finally {
                ta.recycle();
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        mRoot.setBackgroundColor(color);
    }

    /**
     * Only the first body is kept: when mRoot already has a child, nothing is inflated or added.
     * The top margin equal to the status bar height keeps the body below the status bar.
     */
    public void addBody(@LayoutRes int resId){
        if (mRoot.getChildCount() == 0){
            mRoot.addView(LayoutInflater.from(getContext()).inflate(resId, mRoot, false));
            BarUtils.addMarginTopEqualStatusBarHeight(mRoot.getChildAt(0));
        }
    }

    public void addBody(View view){
        if (mRoot.getChildCount() == 0){
            mRoot.addView(view);
            BarUtils.addMarginTopEqualStatusBarHeight(mRoot.getChildAt(0));
        }
    }

    /**
     * Adds an empty placeholder view as the body, sized to the screen width and the given dp
     * converted to pixels, so the bar reserves space without content.
     */
    public void setBodyHeight(int dp){
        View view = new View(getContext());
        addBody(view);
        AppUtil.resizeView(view, BaseActivity.screenWidth, ConvertUtils.dp2px(dp));
    }

    public void setTotalScrollHeight(int totalScrollHeight) {
        this.totalScrollHeight = totalScrollHeight;
    }

    /**
     * Must be called after the bar is attached, since it searches from getParent(). It checks only
     * the parent's first child, then the grandparent's first child. When neither matches the
     * expected shape, no listener is installed and alpha stays unchanged.
     */
    public void addScrollListener(OnAlphaChangeListener listener){
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup){
            View child = ((ViewGroup) parent).getChildAt(0);

            if (child != null){
                if (child instanceof NestedScrollView){
                    ((NestedScrollView) child).setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                        // Linear fade: with totalScrollHeight 300, scrollY 150 gives 0.5 and
                        // scrollY 600 gives 2, clamped to 1.
                        float alpha = totalScrollHeight > 0 ? ((float) scrollY / totalScrollHeight) : 0.0f;
                        alpha = alpha > 1 ? 1.0f : alpha;
                        mRoot.setAlpha(alpha);
                        if (listener != null){
                            listener.onAlphaChanged(alpha);
                        }
                    });
                } else {
                    // Fallback layout: the grandparent's first child must be a SmartRefreshLayout
                    // whose first child is the RecyclerView.
                    ViewParent parent2 = parent.getParent();
                    if (parent2 instanceof ViewGroup){
                        View smartLayout = ((ViewGroup) parent2).getChildAt(0);
                        if (smartLayout instanceof SmartRefreshLayout){
                            View recycle = ((ViewGroup) smartLayout).getChildAt(0);
                            if (recycle instanceof RecyclerView){
                                ((RecyclerView) recycle).addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                    }

                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        float alpha = 1.0f;
                                        // A -1 distance means item 0 is off screen, which is
                                        // treated as scrolled past the fade range, so alpha is 1.
                                        if (totalScrollHeight > 0 && getScrollYDistance(recyclerView) != -1){
                                            alpha = (float) getScrollYDistance(recyclerView) / totalScrollHeight;
                                            alpha = alpha > 1 ? 1.0f : alpha;
                                        } else if (getScrollYDistance(recyclerView) != -1){
                                            alpha = 0.0f;
                                        } else {
                                            alpha = 1.0f;
                                        }

                                        mRoot.setAlpha(alpha);
                                        if (listener != null){
                                            listener.onAlphaChanged(alpha);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    public interface OnAlphaChangeListener{
        void onAlphaChanged(float alpha);
    }

    /**
     * 获取已经滑过的距离，第一项不在屏幕上时返回 -1
     */
    private int getScrollYDistance(RecyclerView recyclerView) {
        // Only works for LinearLayoutManager and measures against adapter position 0. The offset
        // is -top of that item: a top of -120 px gives 120. Once item 0 is detached the distance
        // is unknown, so -1 is returned.
        int position;
        int offset;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            position = 0;
            View firstVisiableChildView = layoutManager.findViewByPosition(position);
            if (firstVisiableChildView != null) {
                offset = (position) * firstVisiableChildView.getHeight() - firstVisiableChildView.getTop();
                return offset;
            }
        }
        return -1;
    }

}
