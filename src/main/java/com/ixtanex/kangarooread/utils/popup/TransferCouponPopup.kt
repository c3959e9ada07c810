/*
 * Bottom popup like the card transfer one but with no count: it collects a phone number for
 * couponId and passes it to OnSureBtnClickListener on confirm, then closes. It slides in and out
 * vertically over 200 ms.
 */
package com.ixtanex.kangarooread.utils.popup

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.widget.EditText

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.AppUtil

import razerdp.basepopup.BasePopupWindow

class TransferCouponPopup(val context: Context, val couponId: Int,private val listener: OnSureBtnClickListener) : BasePopupWindow(context) {

    init {
        setOnClick()
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_bottom_coupon)
    }

    private fun setOnClick() {
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.tv_ok).setOnClickListener {
            // Only emptiness is checked, so any non-empty text, including spaces, reaches the
            // listener exactly as typed.
            if (findViewById<EditText>(R.id.et_phone).text.toString() == "") {
                AppUtil.showShort("请填写手机号")
            }else{
                listener.onSureClick(findViewById<EditText>(R.id.et_phone).text.toString(), couponId)
                dismiss()
            }

        }

        findViewById<View>(R.id.out).setOnClickListener {
            dismiss()
        }
    }

    interface OnSureBtnClickListener {
        fun onSureClick(phone: String, couponId: Int)
    }

    /**
     * Show moves from vertical offset 1 to 0 over 200 ms, and dismiss runs the same range
     * backwards.
     */
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1F, 0F, 200)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0F, 1F, 200)
    }
}
