package com.ixtanex.kangarooread.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal list: edge before the first item and after the last, space between items.
 */
class HorizonLinearItemV2Decoration(private val edge: Int, private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // With no adapter the count is 0 and no item gets the right edge. A single item gets the
        // edge on both sides.
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = if (position == 0) edge else space
        if (position == count - 1) outRect.right = edge
    }
}
