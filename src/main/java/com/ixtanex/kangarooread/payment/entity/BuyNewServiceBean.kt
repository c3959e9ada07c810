/*
 * Holds what is shown before buying a new service: whether subscription is allowed, rights and
 * charging rules as text lines, titles, payment ways, a tip and a message.
 */
package com.ixtanex.kangarooread.payment.entity

class BuyNewServiceBean {

    // 是否可订阅
    var allowSubscription = false

    // 权益
    var rights: List<String> = ArrayList()
    // 计费规则
    var chargingRules: List<String> = ArrayList()

    var leftCount = ""

    var needCourse = false
    var title = ""
    var subTitle = ""
    // 支付方式
    var paymentWay: List<PaymentWayBean> = ArrayList()

    // 提示语
    var tip = ""

    var message = ""

}
