/*
 * Holds one damage or loss report line of a sub-order: the book, money amounts, the user and staff
 * remarks, and photo URLs. damageTypeText turns the numeric damageType into a display label.
 */
package com.ixtanex.kangarooread.member.entity

import com.ixtanex.kangarooread.read_book.entity.ReadBookBean

class UserDamageSubOrderVos {
    var amount = 0f
    var bookVo = ReadBookBean()
    var couponAmount = 0f
    var damageType = 0
    var discountAmount = 0f
    var id = 0
    var imgArr: MutableList<String> = ArrayList()
    var payAmount = 0f
    var quantity = 0
    var reportType = 0
    var result = ""
    var staffRemark = ""
    var userCouponId = 0
    var userRemark = ""
    var staffReply: String = ""
    var buyerRemark: String = ""
    var sellerRemark: String = ""
    /**
     * Starts from the default label and replaces it only for damageType 1 or 2. Zero, the initial
     * value, and any other code keep the default label, so unknown codes from the server still
     * show text.
     */
    val damageTypeText: String get() {
        var str = "其他"
        when(damageType){
            1->{
                str = "缺失"
            }
            2->{
                str = "破损"
            }
        }
        return str
    }
}
