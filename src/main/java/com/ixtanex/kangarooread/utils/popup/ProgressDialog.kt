/*
 * Shows a progress popup with an optional tip text. The text can be given at construction or
 * replaced later through msg.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.ixtanex.kangarooread.R
import razerdp.basepopup.BasePopupWindow

class ProgressDialog @JvmOverloads constructor(private val context: Context, msg: String = "") :
    BasePopupWindow(context) {
    /**
     * The initializer assigns the backing field without running the setter, so init applies the
     * constructor's message itself.
     */
    var msg: String = msg
        set(value) {
            field = value
            // An empty value updates the field but leaves the previously shown text on screen.
            if (value.isNotEmpty())
                findViewById<TextView>(R.id.tip_tv).text = value
        }

    init {
        // An alpha of zero makes the popup's background fully transparent.
        setBackgroundColor(Color.parseColor("#00000000"))

        if (this.msg.isNotEmpty())
            findViewById<TextView>(R.id.tip_tv).text = this.msg
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_pay_progress)
    }

}
