// Stand-in for lihang ShadowLayout (not served): a FrameLayout that draws a soft rounded shadow around its content.
package com.lihang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mCornerRadius;
    private final int mShadowLimit;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        // Radius, shadow size and colour are fixed; attrs reaches only FrameLayout, unlike lihang
        // ShadowLayout, which reads them from its hl_ XML attributes.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCornerRadius = 8 * density;
        mShadowLimit = (int) (5 * density + 0.5f);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mShadowPaint.setColor(0xffffffff);
        mShadowPaint.setShadowLayer(mShadowLimit * 0.8f, 0, 0, 0x2a000000);
        setPadding(getPaddingLeft() + mShadowLimit, getPaddingTop() + mShadowLimit,
                getPaddingRight() + mShadowLimit, getPaddingBottom() + mShadowLimit);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(mShadowLimit, mShadowLimit, getWidth() - mShadowLimit, getHeight() - mShadowLimit);
        if (mRect.width() > 0 && mRect.height() > 0) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mShadowPaint);
        }
        super.onDraw(canvas);
    }
}
