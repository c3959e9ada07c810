/*
 * Shows a bottom sheet that reports the chosen action through OnItemClickListener. tv_ok reports 0
 * and tv_cancel_follow reports 1, each calling the listener before it dismisses. A tap on the root
 * dismisses without any callback.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation

import com.blankj.utilcode.util.ConvertUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener

import razerdp.basepopup.BasePopupWindow

class ConfirmCancelFollowPopup(private val context: Context, listener: OnItemClickListener) : BasePopupWindow(context) {

    init {
        findViewById<View>(R.id.tv_ok).setOnClickListener { listener.OnItemClick(0);dismiss() }
        findViewById<View>(R.id.tv_cancel_follow).setOnClickListener { listener.OnItemClick(1);dismiss() }
        findViewById<View>(R.id.cl_root).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_cancel_follow)
    }

    /**
     * This int overload takes pixel offsets. dp2px scales 169 dp by the screen density (338 px at
     * density 2), so the sheet slides up from that far below in 100 ms. Dismiss reverses the move.
     */
    override fun onCreateShowAnimation(): Animation =
            getTranslateVerticalAnimation(ConvertUtils.dp2px(169F), 0, 100)

    override fun onCreateDismissAnimation(): Animation =
            getTranslateVerticalAnimation(0, ConvertUtils.dp2px(169F), 100)
}
