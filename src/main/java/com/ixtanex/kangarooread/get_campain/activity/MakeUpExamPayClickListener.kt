/*
 * Routes the payment method chosen in PaymentTypeDialog to the make-up exam order on
 * Get2680DetailActivity, calling its Alipay or WeChat Pay path with the created order.
 */
package com.ixtanex.kangarooread.get_campain.activity

import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean

class MakeUpExamPayClickListener(private val activity: Get2680DetailActivity, private val pData: CreateOrderBean) : PaymentTypeDialog.OnPayClickListener {
    override fun onAliPay() {
        activity.makeupExamOrderAliPay(pData)
    }

    override fun onWechatPay() {
        activity.makeupExamOrderWXPay(pData)
    }
}
