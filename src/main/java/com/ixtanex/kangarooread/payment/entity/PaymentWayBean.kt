/*
 * One payment way, with its id, label and amount all kept as strings.
 */
package com.ixtanex.kangarooread.payment.entity

class PaymentWayBean {
    // 支付方式id
    var id = ""
    // 支付方式描述
    var label = ""
    // 支付金额
    var payAmount = ""
}
