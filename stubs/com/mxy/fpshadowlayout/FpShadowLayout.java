// Stand-in for FpShadowLayout (not served): a FrameLayout that draws a rounded shadow of a settable colour around its content.
package com.mxy.fpshadowlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FpShadowLayout extends FrameLayout {

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mCornerRadius;
    private final int mShadowRadius;
    private int mShadowColor = 0x33000000;

    public FpShadowLayout(Context context) {
        this(context, null);
    }

    public FpShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCornerRadius = 8 * density;
        mShadowRadius = (int) (5 * density + 0.5f);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mShadowPaint.setColor(0xffffffff);
        applyShadow();
        setPadding(getPaddingLeft() + mShadowRadius, getPaddingTop() + mShadowRadius,
                getPaddingRight() + mShadowRadius, getPaddingBottom() + mShadowRadius);
    }

    public void setShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
        applyShadow();
        invalidate();
    }

    private void applyShadow() {
        mShadowPaint.setShadowLayer(mShadowRadius * 0.8f, 0, 0, mShadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(mShadowRadius, mShadowRadius, getWidth() - mShadowRadius, getHeight() - mShadowRadius);
        if (mRect.width() > 0 && mRect.height() > 0) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mShadowPaint);
        }
        super.onDraw(canvas);
    }
}
