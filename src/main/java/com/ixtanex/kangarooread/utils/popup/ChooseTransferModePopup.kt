/*
 * Offers two transfer choices in a sliding popup and reports the tapped one as an index: 0 for
 * btn_transfer_wechat, 1 for btn_transfer_phone. Each choice dismisses first and then calls the
 * listener, while the cancel and out views only dismiss, so the listener is not called for them.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener

import razerdp.basepopup.BasePopupWindow

class ChooseTransferModePopup(context: Context, private val listener: OnItemClickListener) : BasePopupWindow(context) {

    init {
        findViewById<View>(R.id.btn_transfer_wechat).setOnClickListener {
            dismiss()
            listener.OnItemClick(0)
        }
        findViewById<View>(R.id.btn_transfer_phone).setOnClickListener {
            dismiss()
            listener.OnItemClick(1)
        }
        findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.out).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_choose_transfer_mode)

    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, 200)

    override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0f, 1f, 200)
}
