/*
 * Unactivated card record with Long used, paid and expire times, text duration, quantity and
 * service counts, and activation and history flags.
 */
package com.ixtanex.kangarooread.member.entity

class UnActivatedCardBean {
    var cardId: Int = 0
    var cardName: String = ""
    var usedTime: Long = 0L
    var paidTime: Long = 0L
    var expireTime: Long = 0L
    var serviceDuration: String = ""
    var hasActivatedCard: Boolean = false
    var availableQuantity = 0
    var serviceCount = 0
    var isHistory = false
}
