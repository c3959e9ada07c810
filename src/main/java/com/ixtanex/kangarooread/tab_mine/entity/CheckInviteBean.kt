/*
 * Mutable holder pairing an allowReadInvite flag, false by default, with a message string.
 */
package com.ixtanex.kangarooread.tab_mine.entity

class CheckInviteBean {
    var allowReadInvite = false
    var message = ""
}
