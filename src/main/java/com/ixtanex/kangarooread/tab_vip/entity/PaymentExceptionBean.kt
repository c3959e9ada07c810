/*
 * Holds a payment status code with service-end and next-paid times as strings.
 */
package com.ixtanex.kangarooread.tab_vip.entity

class PaymentExceptionBean{
    var status = 0
    var serviceEndTime = ""
    var nextPaidTime = ""
}
