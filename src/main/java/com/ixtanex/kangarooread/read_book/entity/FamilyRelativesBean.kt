/*
 * One family member's id, icon, nickname and role text, plus a self flag.
 */
package com.ixtanex.kangarooread.read_book.entity

class FamilyRelativesBean {
    var self: Boolean = false
    var memberId: Int = 0
    var icon = ""
    var nickName = ""
    var roleStr = ""
}
