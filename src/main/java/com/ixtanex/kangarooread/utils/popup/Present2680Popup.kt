/*
 * Shows a confirm popup with a close icon, a cancel button and an ok button. Only ok reports to
 * the listener, with code 0, after dismissing. No animations are overridden, so BasePopupWindow's
 * defaults apply.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

class Present2680Popup(private val context: Context, listener: OnItemClickListener) :
    BasePopupWindow(context) {

    init {
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.cancel).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.ok).setOnClickListener {
            dismiss()
            listener.OnItemClick(0)
        }
    }


    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_present_2680)
    }
}
