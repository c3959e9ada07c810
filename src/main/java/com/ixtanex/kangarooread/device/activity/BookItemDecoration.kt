package com.ixtanex.kangarooread.device.activity

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils

/**
 * Spaces the horizontal page strip: 15dp before the first page and after the last, 5dp between.
 */
internal class BookItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view being removed has no adapter position (-1), so it gets 5dp on the left and none
        // on the right.
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.left = if (position == 0) ConvertUtils.dp2px(15f) else ConvertUtils.dp2px(5f)
        // Only the last page gets right padding, so a single page gets 15dp on both sides.
        outRect.right = if (position == last) ConvertUtils.dp2px(15f) else 0
    }
}
