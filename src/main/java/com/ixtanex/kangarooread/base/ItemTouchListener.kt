/*
 * Callbacks for moving, dismissing and finishing a drag on list items.
 */
package com.ixtanex.kangarooread.base

interface ItemTouchListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)
    fun onItemDismiss(position: Int)
    fun onClearView(mode: ItemDragHelperCallback.MODE, position: Int)
}
