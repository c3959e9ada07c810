/*
 * Asks the user to agree to a named protocol before continuing. Tapping the title opens the
 * protocol URL in a web view, and the select icon toggles its own selected state. The OK button
 * dismisses and reports position 0 to the listener only when that state is set; otherwise it shows
 * a toast naming the protocol.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

class GetProtocolPopup(private val context: Context, private val protocolTitle: String, private val protocolUrl: String, listener: OnItemClickListener)
    : BasePopupWindow(context) {

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_get_protocol)

    init {
        findViewById<TextView>(R.id.tv_protocol).text = protocolTitle
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener {
            IntentHelper.showWebViewActivity(context, protocolUrl, protocolTitle)
        }
        findViewById<View>(R.id.ok).setOnClickListener {
            // The selected flag of iv_select_3 is the only record of agreement; it starts as the
            // layout defines it and is flipped by each tap on that view.
            if (findViewById<View>(R.id.iv_select_3).isSelected) {
                dismiss()
                listener.OnItemClick(0)
            } else {
                AppUtil.showShort("请点击查看并同意《$protocolTitle》")
            }
        }
        findViewById<View>(R.id.iv_select_3).setOnClickListener {
            findViewById<View>(R.id.iv_select_3).isSelected = !findViewById<View>(R.id.iv_select_3).isSelected
        }
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
    }
}
