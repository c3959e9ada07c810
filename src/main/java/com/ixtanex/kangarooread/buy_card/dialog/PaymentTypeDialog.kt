/*
 * Shows a popup for choosing Alipay or WeChat Pay and reports the choice through
 * OnPayClickListener. Tapping a payment row selects its checkbox and clears the other one, so at
 * most one is selected. The pay button then dismisses the popup and fires the matching callback.
 * The close button and the outside area only dismiss.
 */
package com.ixtanex.kangarooread.buy_card.dialog

import android.content.Context
import android.view.View
import com.ixtanex.kangarooread.R
import razerdp.basepopup.BasePopupWindow

/**
 * The property getter is renamed on the JVM so it does not collide with the getContext method that
 * BasePopupWindow declares.
 */
class PaymentTypeDialog(@get:JvmName("getContext_2") val context: Context, private val listener: OnPayClickListener) : BasePopupWindow(context), View.OnClickListener {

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

    /**
     * The chosen method lives only in the isSelected state of the two checkbox views; nothing in
     * this class selects one at the start.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_alipay -> {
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
                dismiss()
            }
            R.id.out -> {
                dismiss()
            }
            R.id.tv_pay -> {
                // If neither checkbox is selected, pay does nothing and the popup stays open.
                // Because selection is exclusive, at most one of these two blocks runs, and it
                // dismisses the popup before calling the listener.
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
     * The content view is inflated from dialog_payment_type, the same layout PaymentTypeDialog2
     * uses.
     */
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_payment_type)
    }

    interface OnPayClickListener {
        fun onWechatPay()
        fun onAliPay()
    }
}
