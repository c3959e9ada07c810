package com.ixtanex.kangarooread.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal row: half the space on each side of every item.
 */
class HorizonItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) != RecyclerView.NO_POSITION) {
            // An odd space splits unevenly. For example, 5 gives 2 left and 3 right, so two
            // neighbours still add up to 5.
            outRect.left = space / 2
            outRect.right = space - space / 2
        }
    }
}
