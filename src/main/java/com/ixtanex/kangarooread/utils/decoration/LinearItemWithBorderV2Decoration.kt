/*
 * Adds vertical gaps like the plain border decoration, but counts positions after the header views
 * reported by a CommonAdapter. Any other adapter counts as having no headers or footers.
 */
package com.ixtanex.kangarooread.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

class LinearItemWithBorderV2Decoration (
    var spacing:Int,
    var topBorderSpacing:Int,
    var bottomBorderSpacing:Int
) : RecyclerView.ItemDecoration(){
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val headerCount = if(parent.adapter is CommonAdapter<*>) (parent.adapter as CommonAdapter<*>).headerLayoutCount else 0
        val footerCount = if(parent.adapter is CommonAdapter<*>) (parent.adapter as CommonAdapter<*>).footerLayoutCount else 0
        val position = parent.getChildAdapterPosition(view)
        // Without a layout manager, itemCount becomes -(header + footer), which makes itemCount +
        // footerCount equal to -headerCount.
        val itemCount = parent.layoutManager?.itemCount ?: (0-footerCount-headerCount)

        val currentPosition = position - headerCount
        // Header views, where currentPosition is negative, keep the zero offsets set by super.
        if(currentPosition<0 || currentPosition > itemCount)
            return
        when {
            // The first item after the headers gets the top border. For example, with 2 headers
            // this is adapter position 2.
            position == headerCount -> {
                outRect.set(0, topBorderSpacing, 0, spacing)
            }
            // The bottom border goes to adapter position itemCount + footerCount - 1. For example,
            // with no footers and an item count of 6, that is position 5.
            position +1 == itemCount + footerCount -> {
                outRect.set(0, 0, 0, bottomBorderSpacing)
            }
            else -> {
                outRect.set(0, 0, 0, spacing)
            }
        }
    }
}
