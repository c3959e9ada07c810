/*
 * One tracking entry: its context text, a failure reason and a time string.
 */
package com.ixtanex.kangarooread.buy_card.entity

class ShippingDataBean {
    var context: String = ""
    var failReason: String = ""
    var time: String = ""
}
