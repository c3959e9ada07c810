/*
 * Mutable user record; tutor defaults to false, numbers to zero, text to empty.
 */
package com.ixtanex.kangarooread.buy_card.entity

class TransferNickNameBean {
    var userId: Int = 0
    var quantity: Int = 0
    var tutor: Boolean = false
    var phone: String = ""
    var upgradeRole: String = ""
    var nickname: String = ""
}
