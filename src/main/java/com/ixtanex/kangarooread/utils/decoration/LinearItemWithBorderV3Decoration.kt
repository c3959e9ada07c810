/*
 * Gives the items after a CommonAdapter's headers vertical gaps placed above each item rather than
 * below. The first item after the headers gets the top border, the item matching the last-position
 * test gets the bottom border, and the items in between get spacing above. Each choice is logged.
 */
package com.ixtanex.kangarooread.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.utils.Logs

class LinearItemWithBorderV3Decoration (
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
        val itemCount = parent.layoutManager?.itemCount ?: (0-footerCount-headerCount)
        val currentPosition = position - headerCount
        when {
            // The first item after the headers gets the top border, and the bottom border too
            // when it is also the last item.
            currentPosition == 0 -> {
                // Example: 1 header, no footers and an item count of 2 put the only item at
                // position 1. Since 1 + 1 == 2, it gets both borders.
                outRect.set(0, topBorderSpacing, 0, if (position + 1 == itemCount + footerCount) bottomBorderSpacing else 0)
                Logs.e("debug","top topBorderSpacing:$topBorderSpacing")
            }
            // This is reached only when currentPosition is not 0. Header views keep zero offsets.
            currentPosition<0 || currentPosition > itemCount -> //直接返回不处理
                return
            position == headerCount -> {
                outRect.set(0, topBorderSpacing, 0, 0)
                Logs.e("debug","top topBorderSpacing:$topBorderSpacing")
            }
            position +1 == itemCount + footerCount -> {
                // The last item keeps the normal spacing above it as well as the bottom border.
                outRect.set(0, spacing, 0, bottomBorderSpacing)
                Logs.e("debug","bottom spacing:$spacing,bottomBorderSpacing:$bottomBorderSpacing")
            }
            else -> {
                outRect.set(0, spacing, 0, 0)
                Logs.e("debug","center spacing:$spacing")
            }
        }
    }
}
