package com.ixtanex.kangarooread.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal list: space between items, none before the first or after the last.
 */
class HorizonLinearItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The first item (0) and views without a position (-1) both get no offset, so space only
        // falls between items.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = space
        }
    }
}
