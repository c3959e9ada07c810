/*
 * Shows a bottom sheet for leaving a circle, with a role-editing row that depends on userRole.
 * Each action row reports an index through OnItemClickListener before it dismisses. A tap on the
 * root area closes the sheet silently. The sheet slides vertically over 200 ms.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener

import razerdp.basepopup.BasePopupWindow

class ExitCirclePopup(private val context: Context, private val userRole: Int, listener: OnItemClickListener) : BasePopupWindow(context) {

    init {
        // With userRole 1 tv_edit_role is shown. With 0, 2 or any other value it is GONE and takes
        // no space.
        findViewById<View>(R.id.tv_edit_role).visibility = if(userRole == 1) View.VISIBLE else View.GONE
        // Modify data reports 1, OK reports 0 and cancel follow reports 2, which the caller
        // ignores. Each calls the listener before dismissing.
        findViewById<View>(R.id.tv_modify_data).setOnClickListener { listener.OnItemClick(1);dismiss() }
        findViewById<View>(R.id.tv_ok).setOnClickListener { listener.OnItemClick(0);dismiss() }
        findViewById<View>(R.id.tv_cancel_follow).setOnClickListener { listener.OnItemClick(2);dismiss() }
        // The root tap calls no listener, so the caller gets no index when the sheet is closed
        // this way.
        findViewById<View>(R.id.cl_root).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_exit_circle)
    }

    override fun onCreateShowAnimation(): Animation =
            getTranslateVerticalAnimation(1F, 0F, 200)

    override fun onCreateDismissAnimation(): Animation =
            getTranslateVerticalAnimation(0F, 1F, 200)
}
