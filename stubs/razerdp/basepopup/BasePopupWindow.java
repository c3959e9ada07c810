// Stand-in for BasePopup v2 (not served): a full-screen PopupWindow with a dimmed background, a content view from onCreateContentView() and show/dismiss animations.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    private static final int DEFAULT_BACKGROUND_COLOR = 0x8f000000;

    /** The activity the popup shows on (resolved from the constructor's context). */
    public Activity context;

    private final Context mInflateContext;
    private final FrameLayout mContainer;
    private final View mContentView;
    private final InnerPopupWindow mPopupWindow;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mPopupGravity = Gravity.CENTER;
    private int mOffsetX;
    private int mOffsetY;
    private int mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
    private boolean mOutSideDismiss = true;
    private boolean mBackPressEnable = true;
    private boolean mAdjustInputMethod = true;
    private boolean mDismissing;
    private OnDismissListener mOnDismissListener;

    public BasePopupWindow(Context context) {
        this.context = ActivityTracker.resolve(context);
        mInflateContext = this.context != null ? this.context : context;
        mContainer = new FrameLayout(mInflateContext);
        mContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !isInsideContent(event) && mOutSideDismiss) {
                    dismiss();
                }
                return true;
            }
        });
        mContentView = onCreateContentView();
        if (mContentView != null) {
            ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width,
                    lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                params.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            mContainer.addView(mContentView, params);
            mContentView.setClickable(true);
        }
        mPopupWindow = new InnerPopupWindow(mContainer);
    }

    /** The view the popup shows; usually createPopupById(layout). */
    public abstract View onCreateContentView();

    /** Animation played on the content when shown; null for none. */
    protected Animation onCreateShowAnimation() {
        return null;
    }

    /** Animation played on the content before it is dismissed; null for none. */
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /** Back key: dismisses and returns true while back-press is enabled, else returns false. */
    public boolean onBackPressed() {
        if (mBackPressEnable) {
            dismiss();
            return true;
        }
        return false;
    }

    public View createPopupById(int layoutId) {
        if (layoutId == 0) return null;
        return LayoutInflater.from(mInflateContext).inflate(layoutId, mContainer, false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        if (mContentView == null || id == 0) return null;
        return (T) mContentView.findViewById(id);
    }

    // ---- settings ----

    public BasePopupWindow setPopupGravity(int popupGravity) {
        mPopupGravity = popupGravity;
        return this;
    }

    public BasePopupWindow setOffsetY(int offsetY) {
        mOffsetY = offsetY;
        return this;
    }

    /** Colour drawn over the screen behind the content. */
    public BasePopupWindow setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    /** Whether a tap outside the content dismisses the popup. */
    public BasePopupWindow setOutSideDismiss(boolean dismiss) {
        mOutSideDismiss = dismiss;
        return this;
    }

    public boolean isOutSideDismiss() {
        return mOutSideDismiss;
    }

    /** Whether the back key dismisses the popup. */
    public BasePopupWindow setBackPressEnable(boolean enable) {
        mBackPressEnable = enable;
        return this;
    }

    public boolean isBackPressEnable() {
        return mBackPressEnable;
    }

    /** Whether the window resizes for the soft keyboard. */
    public BasePopupWindow setAdjustInputMethod(boolean adjust) {
        mAdjustInputMethod = adjust;
        return this;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public OnDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    // ---- show / dismiss ----

    public void showPopupWindow() {
        show(null);
    }

    /** Shows the content below the anchor view. */
    public void showPopupWindow(View anchorView) {
        show(anchorView);
    }

    private void show(final View anchor) {
        if (isShowing() || mContentView == null || context == null || context.isFinishing()) return;
        final View decor = context.getWindow().getDecorView();
        if (decor.getWindowToken() == null) {
            // Not attached yet (e.g. called from onCreate): show once the window is there.
            decor.post(new Runnable() {
                @Override
                public void run() {
                    show(anchor);
                }
            });
            return;
        }
        placeContent(anchor, decor);
        mContainer.setBackground(new ColorDrawable(mBackgroundColor));
        mPopupWindow.setSoftInputMode(mAdjustInputMethod
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mDismissing = false;
        mPopupWindow.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
        Animation animation = onCreateShowAnimation();
        if (animation != null) mContentView.startAnimation(animation);
    }

    private void placeContent(View anchor, View decor) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        if (anchor == null) {
            lp.gravity = mPopupGravity;
            mContentView.setTranslationX(mOffsetX);
            mContentView.setTranslationY(mOffsetY);
        } else {
            int[] anchorLoc = new int[2];
            int[] decorLoc = new int[2];
            anchor.getLocationInWindow(anchorLoc);
            decor.getLocationInWindow(decorLoc);
            int horizontal = mPopupGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            lp.gravity = Gravity.TOP | (horizontal == Gravity.CENTER_HORIZONTAL ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
            int left = horizontal == Gravity.CENTER_HORIZONTAL ? 0 : anchorLoc[0] - decorLoc[0];
            mContentView.setTranslationX(left + mOffsetX);
            mContentView.setTranslationY(anchorLoc[1] - decorLoc[1] + anchor.getHeight() + mOffsetY);
        }
        mContentView.setLayoutParams(lp);
    }

    private boolean isInsideContent(MotionEvent event) {
        if (mContentView == null) return false;
        Rect rect = new Rect();
        mContentView.getHitRect(rect);
        rect.offset((int) mContentView.getTranslationX(), (int) mContentView.getTranslationY());
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    /** Plays the dismiss animation (if any), then closes the popup. */
    public void dismiss() {
        if (!isShowing() || mDismissing) return;
        if (mOnDismissListener != null && !mOnDismissListener.onBeforeDismiss()) return;
        Animation animation = onCreateDismissAnimation();
        if (animation == null) {
            mPopupWindow.dismissNow();
            return;
        }
        mDismissing = true;
        animation.setFillAfter(true);
        mContentView.startAnimation(animation);
        long duration = Math.max(0, animation.getDuration() + animation.getStartOffset());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPopupWindow.dismissNow();
            }
        }, duration);
    }

    /** Called once the popup has closed; tells the OnDismissListener. */
    public void onDismiss() {
        if (mOnDismissListener != null) mOnDismissListener.onDismiss();
    }

    // ---- animations ----

    /** Vertical slide; from and to are fractions of the content's own height (1 = one height down). */
    protected Animation getTranslateVerticalAnimation(float start, float end, int durationMillis) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, start, Animation.RELATIVE_TO_SELF, end);
        animation.setDuration(durationMillis);
        return animation;
    }

    /** Vertical slide in pixels. */
    protected Animation getTranslateVerticalAnimation(int start, int end, int durationMillis) {
        Animation animation = new TranslateAnimation(0, 0, start, end);
        animation.setDuration(durationMillis);
        return animation;
    }

    /** Scale from/to the content's centre; in true grows in, false shrinks out. */
    protected Animation getDefaultScaleAnimation(boolean in) {
        float from = in ? 0f : 1f;
        float to = in ? 1f : 0f;
        Animation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        return animation;
    }

    private final class InnerPopupWindow extends PopupWindow {
        private boolean mDismissNow;

        InnerPopupWindow(View contentView) {
            super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            setBackgroundDrawable(new ColorDrawable(0));
            setOutsideTouchable(false);
            setClippingEnabled(false);
            super.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mDismissing = false;
                    mContentView.clearAnimation();
                    BasePopupWindow.this.onDismiss();
                }
            });
        }

        void dismissNow() {
            mDismissNow = true;
            try {
                super.dismiss();
            } finally {
                mDismissNow = false;
            }
        }

        @Override
        public void dismiss() {
            // The window itself only asks to close on the back key.
            if (mDismissNow) {
                super.dismiss();
            } else {
                onBackPressed();
            }
        }
    }

    /** Told before (onBeforeDismiss, may veto) and after the popup is dismissed. */
    public abstract static class OnDismissListener implements PopupWindow.OnDismissListener {
        public boolean onBeforeDismiss() {
            return true;
        }
    }
}
