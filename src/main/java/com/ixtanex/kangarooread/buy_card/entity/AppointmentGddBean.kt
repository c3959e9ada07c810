/*
 * Holds a boolean outcome plus error text, defaulting to false and empty.
 */
package com.ixtanex.kangarooread.buy_card.entity

/**
 *    desc   : 预约投护等返回结果
 */
class AppointmentGddBean {
    var result: Boolean = false
    var errMsg: String = ""
}
