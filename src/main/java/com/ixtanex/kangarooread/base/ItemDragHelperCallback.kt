/*
 * Turns RecyclerView touch gestures into ItemTouchListener calls. ItemTouchHelper asks
 * getMovementFlags which directions are allowed, calls onMove at each step of a drag and onSwiped
 * when a swipe completes. onSelectedChanged records whether a drag or a swipe is running in mode,
 * and clearView passes that mode to the listener with the item's final position.
 */
package com.ixtanex.kangarooread.base

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag to reorder and swipe left to dismiss, both started by the screen (startDrag/startSwipe);
 * the moves go to the listener, and clearView reports which gesture ended.
 */
class ItemDragHelperCallback(private val listener: ItemTouchListener) : ItemTouchHelper.Callback() {

    enum class MODE { DRAG, SWIPE }

    private var mode = MODE.DRAG

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Grid cells have neighbours beside them as well as above and below, so grids drag in all
        // four directions; lists drag only up and down.
        val dragFlags = if (recyclerView.layoutManager is GridLayoutManager)
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        else ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(dragFlags, ItemTouchHelper.LEFT)
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning true tells ItemTouchHelper the move was accepted. Dragging one row down, for
        // example, passes positions 2 and 3.
        listener.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        listener.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // The idle state that ends a gesture matches neither branch, so clearView still sees the
        // gesture that just finished.
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_DRAG -> mode = MODE.DRAG
            ItemTouchHelper.ACTION_STATE_SWIPE -> mode = MODE.SWIPE
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        listener.onClearView(mode, viewHolder.adapterPosition)
    }
}
