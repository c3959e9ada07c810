/*
 * Caps a RecyclerView's measured height at a maximum read from XML: the constructors that take
 * attributes load the cap, and each measure pass lets the base class measure first, then shrinks
 * only the height when it exceeds the cap.
 */
package com.ixtanex.kangarooread.components

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R

class MaxRecyclerView : RecyclerView {
    private var mMaxHeight = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.MaxRecyclerView)
        // Reads styleable index 2 as a layout dimension, default 0; the next line treats it as dp,
        // e.g. 200 at density 3 becomes 600 px.
        mMaxHeight = array.getLayoutDimension(2, mMaxHeight)
        mMaxHeight = ConvertUtils.dp2px(mMaxHeight.toFloat())
        array.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        val h = measuredHeight

        //和原有高度作比较，将最小的值作为标准
        if (h > mMaxHeight) {
            //给原有的宽度，给定的最大高度
            setMeasuredDimension(measuredWidth, mMaxHeight)
        }
    }
}
