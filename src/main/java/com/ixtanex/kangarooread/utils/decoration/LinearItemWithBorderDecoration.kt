/*
 * Adds vertical gaps between the items of a list. The first item gets the top border above it and
 * the normal spacing below, the last item gets only the bottom border below, and every other item
 * gets spacing below.
 */
package com.ixtanex.kangarooread.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LinearItemWithBorderDecoration (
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

        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.layoutManager?.itemCount

        when {
            position == 0 -> {
                outRect.set(0, topBorderSpacing, 0, spacing)
            }
            // itemCount is null without a layout manager, so this check fails and the else branch
            // applies. A one-item list matches position 0 first and gets spacing rather than
            // bottomBorderSpacing.
            position +1 == itemCount -> {
                outRect.set(0, 0, 0, bottomBorderSpacing)
            }
            else -> {
                outRect.set(0, 0, 0, spacing)
            }
        }
    }
}
