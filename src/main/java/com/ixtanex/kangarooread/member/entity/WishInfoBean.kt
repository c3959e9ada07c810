/*
 * Carries a wish's text and its count of appointment books.
 */
package com.ixtanex.kangarooread.member.entity

class WishInfoBean {
    var content: String = ""
    var appointmentBookCount: Int = 0
}
