/*
 * Bottom popup that collects a phone number and a card count for the card given by cardId. On a
 * valid confirm it hands the raw inputs to OnSureBtnClickListener and closes; on invalid input it
 * shows a message through AppUtil.showShort and stays open. The close icon and the out view only
 * dismiss it.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.widget.EditText

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.AppUtil

import razerdp.basepopup.BasePopupWindow

class TransferCardPopup(val context: Context, val cardId: Int,private val listener: OnSureBtnClickListener) : BasePopupWindow(context) {

    init {
        setOnClick()
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_bottom_transfer_card)
    }

    private fun setOnClick() {
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // The checks run in order (phone empty, count empty, count below 1), and the first failure
        // stops the rest; for example, a count of "0" passes the empty check but fails the third.
        findViewById<View>(R.id.tv_ok).setOnClickListener {
            if (findViewById<EditText>(R.id.et_phone).text.toString() == "") {
                AppUtil.showShort("请填写手机号")
            } else if (findViewById<EditText>(R.id.et_count).text.toString() == "") {
                AppUtil.showShort("请填写转卡的数量")
            } else if (findViewById<EditText>(R.id.et_count).text.toString().toInt() < 1) {
                AppUtil.showShort("请正确填写转卡的数量")
            } else {
                // The count is passed on as the entered string, not the parsed number, and the
                // popup closes only after the listener returns.
                listener.onSureClick(findViewById<EditText>(R.id.et_phone).text.toString(), findViewById<EditText>(R.id.et_count).text.toString(), cardId)
                dismiss()
            }

        }

        findViewById<View>(R.id.out).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The caller implements this to act on the entered phone, count and card id.
     */
    interface OnSureBtnClickListener {
        fun onSureClick(phone: String, count: String, cardId: Int)
    }
}
