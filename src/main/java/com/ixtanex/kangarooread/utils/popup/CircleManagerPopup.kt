/*
 * Shows management actions in a sliding popup and reports the tapped action as 0 for tv_top, 1 for
 * tv_perfect or 2 for tv_delete, then dismisses. isTop and isPerfect choose the labels, so each
 * toggle reads as set or cancel for the current state, and role decides which actions are offered.
 * The close and out views only dismiss.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener

import razerdp.basepopup.BasePopupWindow

class CircleManagerPopup(private val context: Context, private val role: Int, private val isTop: Boolean, private val isPerfect: Boolean, listener: OnItemClickListener) : BasePopupWindow(context) {

    init {
        findViewById<TextView>(R.id.tv_top).text = if (isTop) "取消置顶" else "设为置顶"
        findViewById<TextView>(R.id.tv_perfect).text = if (isPerfect) "取消精华" else "设为精华"
        // Only role 1 or 3 sees the top and perfect rows; any other role, such as 2, gets just the
        // delete action.
        findViewById<View>(R.id.ll_top).visibility = if (role == 1 || role == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_perfect).visibility = if (role == 1 || role == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_top).setOnClickListener {
            // Here the listener runs before dismiss, the reverse of the order in the other popups.
            listener.OnItemClick(0)
            dismiss()
        }
        findViewById<View>(R.id.tv_perfect).setOnClickListener {
            listener.OnItemClick(1)
            dismiss()
        }
        findViewById<View>(R.id.tv_delete).setOnClickListener {
            listener.OnItemClick(2)
            dismiss()
        }
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.out).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_circle_manager)

    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, 200)

    override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0f, 1f, 200)
}
