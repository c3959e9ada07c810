/*
 * Lays out gaps in a grid by splitting spacing across the columns, so that every column ends up
 * with the same total horizontal inset and a spacing-sized gap below. Adapter position 0, and the
 * no-position value -1, get no offsets.
 */
package com.ixtanex.kangarooread.utils.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixtanex.kangarooread.utils.Logs

class StoryCornerItemDecoration(
    var spacing: Int,
    var spanCount:Int,
    var headerCount:Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        Logs.loge("debug", "position:$position")
        if (position > 0) {
            // Adding headerCount shifts which column a position falls in.
            val col = (position + headerCount) % spanCount
            // Example: spacing 30 and 3 columns give left/right insets of 30/10, 20/20 and 10/30.
            // That makes every gap between columns 30, and both outer edges 30.
            outRect.left = spacing - col * spacing / spanCount
            outRect.right = (col + 1) * spacing / spanCount
            outRect.bottom = spacing

        }
    }

}
