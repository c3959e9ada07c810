/*
 * Shows a bottom sheet where the user types a short moment and then sends or closes it, reporting
 * the outcome through OnItemClickListener. The init block routes taps on the close button, the top
 * area and the send button to onClick, and routes text edits to afterTextChanged. afterTextChanged
 * restyles the send button and updates the remaining-count label. The sheet slides up over 200 ms
 * and slides back down on dismiss.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.utils.AppUtil
import razerdp.basepopup.BasePopupWindow

class SendMomentPopup(val context: Context, private val listener: OnItemClickListener) :
    BasePopupWindow(context), View.OnClickListener, TextWatcher {

    init {
        findViewById<View>(R.id.btn_close).setOnClickListener(this)
        findViewById<View>(com.lihang.R.id.top).setOnClickListener(this)
        findViewById<View>(R.id.btn_send).setOnClickListener(this)
        findViewById<EditText>(R.id.et_content).addTextChangedListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_send_moment)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 200)
    }

    /**
     * Closing reports code 0 with an empty string, and sending reports code 1 with the typed text;
     * in both cases the popup is dismissed before the listener runs.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.lihang.R.id.top,
            R.id.btn_close -> {
                dismiss()
                listener.OnItemClick(0, "")
            }
            R.id.btn_send -> {
                val content = findViewById<EditText>(R.id.et_content).text.toString()
                // Empty text keeps the popup open and only shows a toast, so the listener never
                // receives code 1 with an empty string.
                if (content.isNotEmpty()) {
                    dismiss()
                    listener.OnItemClick(1, content)
                } else {
                    AppUtil.showShort("请先输入你想说的话")
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * The label shows 15 minus the current length, so 4 typed characters give 11; the send button
     * gets the highlighted background only while text is present.
     */
    override fun afterTextChanged(s: Editable?) {
        var btnSend: CustomButton = findViewById(R.id.btn_send)
        var limit: TextView = findViewById(R.id.tv_limit)
        if (s != null && s.isNotEmpty()) {
            btnSend.setBackgroundRes(R.drawable.bg_ffcc33_15dp)
            limit.text = (15 - s.length).toString()
        } else {
            btnSend.setBackgroundRes(R.drawable.bg_d2d2d2_14dp)
            limit.text = (15 - (s?.length ?: 0)).toString()
        }
    }

    interface OnItemClickListener {
        fun OnItemClick(position: Int, s: String)
    }
}
