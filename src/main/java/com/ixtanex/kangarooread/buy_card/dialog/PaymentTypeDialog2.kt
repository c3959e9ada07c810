/*
 * Offers the same Alipay or WeChat Pay choice as PaymentTypeDialog and uses its OnPayClickListener
 * for the pay result. It also uses a second listener to report how the popup was left without
 * paying: code 1 for the close button and code 0 for the outside area, each sent before dismissal.
 * Row taps keep the two checkboxes exclusive, and pay fires at most one callback.
 */
package com.ixtanex.kangarooread.buy_card.dialog

import android.content.Context
import android.view.View
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

/**
 * listener receives the chosen payment method; listener2 receives only the close and outside-area
 * codes.
 */
class PaymentTypeDialog2(@get:JvmName("getContext_2") val context: Context, private val listener: PaymentTypeDialog.OnPayClickListener, private val listener2: OnItemClickListener) : BasePopupWindow(context), View.OnClickListener {

    private var rl_alipay: View = findViewById(R.id.rl_alipay)
    private var rl_wechat: View = findViewById(R.id.rl_wechat)
    private var cb_alipay: View = findViewById(R.id.cb_alipay)
    private var cb_wechat: View = findViewById(R.id.cb_wechat)
    private var iv_close: View = findViewById(R.id.close)
    private var tv_pay: View = findViewById(R.id.tv_pay)

    init {
        rl_alipay.setOnClickListener(this)
        rl_wechat.setOnClickListener(this)
        iv_close.setOnClickListener(this)
        tv_pay.setOnClickListener(this)

        findViewById<View>(R.id.out).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_alipay -> {
                // Tapping a row that is already selected changes nothing; otherwise selection
                // moves to it from the other row.
                if (!cb_alipay.isSelected) {
                    cb_alipay.isSelected = true
                    cb_wechat.isSelected = false
                }
            }
            R.id.rl_wechat -> {
                if (!cb_wechat.isSelected) {
                    cb_wechat.isSelected = true
                    cb_alipay.isSelected = false
                }
            }
            R.id.close -> {
                // listener2 hears the code while the popup is still showing, since dismiss runs
                // after it.
                listener2.OnItemClick(1)
                dismiss()
            }
            R.id.out -> {
                listener2.OnItemClick(0)
                dismiss()
            }
            R.id.tv_pay -> {
                // Leaving by pay sends no code to listener2. With neither method selected, the tap
                // is ignored and the popup stays open.
                if (cb_alipay.isSelected) {
                    dismiss()
                    listener.onAliPay()
                }
                if (cb_wechat.isSelected) {
                    dismiss()
                    listener.onWechatPay()
                }
            }
        }
    }

    /**
     * The layout is shared with PaymentTypeDialog, so both popups rely on the same view ids.
     */
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_payment_type)
    }

    interface OnPayClickListener {
        fun onAliPay()
        fun onWechatPay()
    }
}
