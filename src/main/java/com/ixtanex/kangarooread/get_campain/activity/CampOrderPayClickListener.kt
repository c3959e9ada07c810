/*
 * Routes the payment method picked in PaymentTypeDialog to Get2680DetailActivity's camp order
 * payment, passing the created order and Constants.PAYMENT.SCHOOL_COURSE_PAY for either Alipay or
 * WeChat Pay.
 */
package com.ixtanex.kangarooread.get_campain.activity

import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean
import com.ixtanex.kangarooread.utils.Constants

class CampOrderPayClickListener(private val activity: Get2680DetailActivity, private val pData: CreateOrderBean) : PaymentTypeDialog.OnPayClickListener{
    override fun onAliPay() {
        activity.campOrderAliPay(pData, Constants.PAYMENT.SCHOOL_COURSE_PAY)
    }

    override fun onWechatPay() {
        activity.campOrderWXPay(pData, Constants.PAYMENT.SCHOOL_COURSE_PAY)
    }
}
