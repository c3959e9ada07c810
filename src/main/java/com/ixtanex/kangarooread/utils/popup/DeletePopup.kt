/*
 * Asks the user to confirm deleting one item. Tapping delete dismisses the popup and then passes
 * the index given at construction to OnDeleteClickListener; cancel only dismisses. Both buttons
 * share this class's onClick, which tells them apart by view id.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View

import com.ixtanex.kangarooread.R

import razerdp.basepopup.BasePopupWindow

class DeletePopup : BasePopupWindow, View.OnClickListener {
    private val index: Int
    private val listener: OnDeleteClickListener

    constructor(context: Context, index: Int, listener: OnDeleteClickListener) : super(context) {
        this.index = index
        this.listener = listener
        findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<View>(R.id.btn_delete).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view, or any id other than the two buttons, matches no branch and does nothing.
        when (v?.id) {
            R.id.btn_cancel -> dismiss()
            R.id.btn_delete -> {
                dismiss()
                listener.onDeleteClick(index)
            }
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_delete)
    }

    interface OnDeleteClickListener {
        fun onDeleteClick(index: Int)
    }
}
