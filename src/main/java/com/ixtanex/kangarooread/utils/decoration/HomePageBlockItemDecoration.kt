package com.ixtanex.kangarooread.utils.decoration

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps of the home page blocks: the grid's columns and rows, and around the grid.
 */
class HomePageBlockItemDecoration(space: Int) : GridItemDecoration(space, 2, true) {
    /**
     * Uses the layout manager's span count so the gaps match the real grid. Falls back to 2 for
     * any other layout manager.
     */
    override fun spanCount(parent: RecyclerView): Int =
        (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 2
}
