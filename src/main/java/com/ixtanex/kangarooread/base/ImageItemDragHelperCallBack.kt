/*
 * Limits an ItemTouchHelper to drag-only reordering that the caller starts in code, because
 * long-press drag is off and swipe is disabled. The add cell is pinned: getMovementFlags gives it
 * no flags, and onMove refuses it as a drop target. Each accepted move is passed on as adapter
 * positions through listener.onItemMove, and clearView reports the end of the drag through
 * listener.onClearView.
 */
package com.ixtanex.kangarooread.base

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag to reorder the pictures of an image grid, in every direction; no swipe. The "add picture"
 * cell (a res:// entry) does not move.
 */
class ImageItemDragHelperCallBack(private val listener: ItemTouchListener) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (isAddCell(viewHolder)) return 0
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    /**
     * The add cell is detected only when the listener is itself a BaseQuickAdapter; otherwise
     * every cell counts as movable. The header count is subtracted so the position indexes
     * adapter.data, so position 3 with one header reads data[2]. An index outside the list gives
     * null from getOrNull, and so false.
     */
    private fun isAddCell(viewHolder: RecyclerView.ViewHolder): Boolean {
        val adapter = listener as? com.chad.library.adapter.base.BaseQuickAdapter<*, *> ?: return false
        val index = viewHolder.adapterPosition - adapter.headerLayoutCount
        val item = adapter.data.getOrNull(index)
        return item is String && item.startsWith("res")
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning false leaves the order unchanged, so no picture can take the add cell's place.
        if (isAddCell(target)) return false
        listener.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // The mode is always DRAG, since swiping is disabled above.
        listener.onClearView(ItemDragHelperCallback.MODE.DRAG, viewHolder.adapterPosition)
    }
}
