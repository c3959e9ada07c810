/*
 * Mutable record of one user's clock-in count, defaulting empty or zero.
 */
package com.ixtanex.kangarooread.circle.entity

class ClockInItemBean {
    var avatar = ""
    var clockInCount = 0
    var nickname = ""
    var userId = 0
}
