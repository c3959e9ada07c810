/*
 * Holds order preview values: item image and title, fee id, prices, discount and coupon data.
 */
package com.ixtanex.kangarooread.upgrade.entity

class PreOrderBean {

    var img: String = ""
    var title: String = ""
    var annualFeeId = 0
    var annualFeePrice = 0f
    var totalPrice = 0f
    var discountAmount = 0f
    var userCouponId = 0
    var couponCount = 0
    var couponAmount = 0f
}
