/*
 * Result of an invitation code check: the code, a name, phone, level, referUserId and a
 * useInvitationCode flag, all empty, zero or false by default.
 */
package com.ixtanex.kangarooread.buy_card.entity

class CheckReferCodeBean {

    var invitationCode: String = ""
    var name: String = ""
    var phone: String = ""
    var useInvitationCode: Boolean = false
    var level: Int = 0
    var referUserId: Int = 0

}
