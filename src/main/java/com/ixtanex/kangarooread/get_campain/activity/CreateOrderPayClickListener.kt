/*
 * Routes the payment dialog's choice to the matching order-payment method on GetDetailActivity,
 * passing along the order bean captured at construction for either provider.
 */
package com.ixtanex.kangarooread.get_campain.activity

import com.ixtanex.kangarooread.buy_card.dialog.PaymentTypeDialog
import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean

internal class CreateOrderPayClickListener(
    private val activity: GetDetailActivity,
    private val pData: CreateOrderBean
) :
    PaymentTypeDialog.OnPayClickListener {
  override fun onAliPay() {
    activity.campOrderAliPay(pData)
  }

  override fun onWechatPay() {
    activity.campOrderWXPay(pData)
  }

}
