/*
 * Mutable data holder for one damage report, with ids, money amounts as Float, status codes,
 * remarks and contact text, plus two lists of sub-order entries. Every property starts at zero,
 * false, empty text or an empty list, so nothing is null until code assigns it.
 */
package com.ixtanex.kangarooread.member.entity

class DamageReportDetailBean {
    var bagOrderId = 0
    var reportCode = ""
    var amount = 0f
    var payAmount = 0f
    var status = 0
    var id = 0
    var paidTime:Long = 0
    var userCouponId = 0
    var couponAmount:Float=0f
    var discountAmount:Float=0f
    var packageBroken=false
    var creditPayFree=false
    var source = 0
    var result=""
    var staffRemark = ""
    var staffId = 0
    var userDamageSubOrderVos:MutableList<UserDamageSubOrderVos> = mutableListOf()
    var userRemark=""
    var contactName=""
    var contactPhone=""
    /**
     * Holds the same element type as userDamageSubOrderVos but is a separate list; filling one
     * leaves the other empty.
     */
    var damageSubOrderVoList:MutableList<UserDamageSubOrderVos> = mutableListOf()
    var orderCode=""
    var payerRemark=""
    var sellerRemark=""
    var creditDes=""
}
