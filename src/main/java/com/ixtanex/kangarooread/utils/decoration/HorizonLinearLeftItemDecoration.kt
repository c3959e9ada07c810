/*
 * Gives every item with an adapter position a left offset of space, so the first item is indented
 * too and the last has no gap on its right.
 */
package com.ixtanex.kangarooread.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal list: space left of every item, the first included.
 */
class HorizonLinearLeftItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != RecyclerView.NO_POSITION) {
            outRect.left = space
        }
    }
}
