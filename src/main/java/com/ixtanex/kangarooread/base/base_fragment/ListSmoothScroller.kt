/*
 * Supplies the smooth scroller used by BaseListFragment, which aligns the target item with the
 * list's top.
 */
package com.ixtanex.kangarooread.base.base_fragment

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class ListSmoothScroller internal constructor(context: Context?) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int {
        // 返回-1 顶部对齐
        // 返回1 底部对齐

        return -1
    }
}
