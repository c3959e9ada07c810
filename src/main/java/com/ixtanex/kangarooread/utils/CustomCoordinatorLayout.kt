/*
 * Calls performClick for each touch event it receives yet returns false, so this layout never
 * consumes touches.
 */
package com.ixtanex.kangarooread.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout

class CustomCoordinatorLayout(context: Context, attrs: AttributeSet?) : CoordinatorLayout(context, attrs) {

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        performClick()
        return false
    }
}
