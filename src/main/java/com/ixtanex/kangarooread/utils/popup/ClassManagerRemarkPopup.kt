/*
 * Edits a remark in a sliding popup and passes the entered text back with the caller's position
 * through its own nested OnItemClickListener. The EditText is prefilled with remark, and tv_count
 * shows the current length over 100, refreshed by a TextWatcher on every edit. Tapping the cancel
 * view submits: non-empty text dismisses and reports, while empty text shows a prompt and keeps
 * the popup open. The close and out views only dismiss.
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
import com.ixtanex.kangarooread.utils.AppUtil

import razerdp.basepopup.BasePopupWindow

class ClassManagerRemarkPopup(private val context: Context, position: Int, remark: String, listener: OnItemClickListener) : BasePopupWindow(context) {

    init {
        findViewById<View>(R.id.out).setOnClickListener { dismiss() }
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<EditText>(R.id.edit_remark).text = Editable.Factory.getInstance().newEditable(remark)
        // The counter is set once here because the watcher is attached only afterwards and so does
        // not fire for the prefilled text.
        findViewById<TextView>(R.id.tv_count).text = "${findViewById<EditText>(R.id.edit_remark).text.toString().length}/100"
        findViewById<EditText>(R.id.edit_remark).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Null and empty text both give 0, so the counter reads 0/100 after the field is
                // cleared.
                val size = s?.takeIf { s.isNotEmpty() }?.length ?: 0
                findViewById<TextView>(R.id.tv_count).text = "$size/100"
            }

        })
        findViewById<View>(R.id.cancel).setOnClickListener {
            val text = findViewById<EditText>(R.id.edit_remark).text.toString()
            if (text.isNotEmpty()) {
                dismiss()
                listener.onItemClick(text, position)
            } else {
                AppUtil.showShort("请输入备注")
            }
        }
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_class_manager_remark)

    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1f, 0f, 200)

    override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0f, 1f, 200)

    /**
     * Nested interface, separate from the utils OnItemClickListener, so the callback can carry
     * both the remark text and the position.
     */
    interface OnItemClickListener {
        fun onItemClick(remark: String, position: Int)
    }
}
