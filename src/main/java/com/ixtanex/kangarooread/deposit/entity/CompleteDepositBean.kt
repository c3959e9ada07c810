/*
 * Mutable result holder; every field defaults to zero, false or an empty string.
 */
package com.ixtanex.kangarooread.deposit.entity

class CompleteDepositBean {
    var bagOrderId = 0
    var needApply = false
    var depositOrderId = 0
    var msg = ""
    var result = false
    var sequence = 0
    var redirectType = 0
}
