/*
 * Mutable service card record with ids, remaining count and a Long expiry.
 */
package com.ixtanex.kangarooread.member.entity

class ServiceCardBean {
    var id: Int = 0
    var serviceId: Int = 0
    var cardId: Int = 0
    var leftCount: Int = 0
    var expireTimeMill: Long = 0L
}
