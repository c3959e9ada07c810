/*
 * Sets each cell's offsets so that all columns end up the same width, with equal gaps between
 * them. The column and row come from the GridLayoutManager's span lookup when there is one,
 * otherwise from the position and spanCount. Subclasses can override spanCount to read the count
 * from the layout manager.
 */
package com.ixtanex.kangarooread.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between the cells of a grid of spanCount columns; includeEdge adds the gap around
 * the grid too. Full-width rows (headers, footers) get no gap.
 */
open class GridItemDecoration(
    private val spacing: Int,
    private val spanCount: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    protected open fun spanCount(parent: RecyclerView): Int = spanCount

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        // coerceAtLeast(1) keeps the divisions below from dividing by zero.
        val spans = spanCount(parent).coerceAtLeast(1)
        val manager = parent.layoutManager
        val column: Int
        val row: Int
        if (manager is GridLayoutManager) {
            val lookup = manager.spanSizeLookup
            val managerSpans = manager.spanCount
            // An item that spans the whole row, in a grid of more than one span, gets no offsets
            // at all.
            if (lookup.getSpanSize(position) >= managerSpans && managerSpans > 1) return
            // leading full-width rows are headers; rows count from the first cell
            var first = 0
            val count = manager.itemCount
            // Skips the full-width items at the start, up to this position, so row 0 is the first
            // row of ordinary cells.
            while (first < count && first < position && lookup.getSpanSize(first) >= managerSpans && managerSpans > 1) first++
            column = lookup.getSpanIndex(position, managerSpans) % spans
            row = lookup.getSpanGroupIndex(position, managerSpans) - lookup.getSpanGroupIndex(first, managerSpans)
        } else {
            column = position % spans
            row = position / spans
        }
        if (includeEdge) {
            // Neighbouring cells' offsets always add up to spacing, and every cell gives up the
            // same total width: spacing 30 over 3 spans gives left/right of 30/10, 20/20 and
            // 10/30.
            outRect.left = spacing - column * spacing / spans
            outRect.right = (column + 1) * spacing / spans
            if (row == 0) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            // Without edges the outer sides stay 0: spacing 30 over 3 spans gives 0/20, 10/10 and
            // 20/0.
            outRect.left = column * spacing / spans
            outRect.right = spacing - (column + 1) * spacing / spans
            // Only rows after the first get a top gap, so there is no gap above or below the grid.
            if (row > 0) outRect.top = spacing
        }
    }
}
