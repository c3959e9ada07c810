/*
 * Groups DepositBean rows with one order id and shared button state.
 */
package com.ixtanex.kangarooread.deposit.entity

class DepositDataBean {
    //购买年卡的 ID
    var depositOrderId = 0
    var applyBtnShow = false
    var btnContext = ""
    var depositList : List<DepositBean> = ArrayList()
}
