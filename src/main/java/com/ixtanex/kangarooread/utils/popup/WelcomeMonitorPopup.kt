/*
 * Shows the welcome monitor layout as a popup.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import com.ixtanex.kangarooread.R
import razerdp.basepopup.BasePopupWindow

class WelcomeMonitorPopup(private val context: Context) : BasePopupWindow(context) {

    init {
        // Both the close icon and the button only dismiss; no tap reaches a caller.
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.iv_btn).setOnClickListener { dismiss() }
    }

    override fun onCreateContentView(): View =
        createPopupById(R.layout.popup_welcome_monitor)
}
