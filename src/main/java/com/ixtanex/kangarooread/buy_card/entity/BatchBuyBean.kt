/*
 * Holds the precomputed figures for a batch purchase: quantity, card and service names, cereal and
 * coupon details, rewards, and price amounts.
 */
package com.ixtanex.kangarooread.buy_card.entity

/**
 * desc   : 批量购买预先计算返回结果
 */
class BatchBuyBean {
        var useCereal: Boolean = false
        var couponCount: Int = 0
        var maxDeductCerealAmount: Float = 0f
        var availableCerealAmount: Float = 0f
        var cardName: String = ""
        var performanceReward: Float = 0f
        var orderReward: Float = 0f
        var quantity: Int = 0
        /**
         * The money amounts below are Strings, while cereal limits and rewards above are Floats.
         */
        var discountAmount: String = ""
        var promotionPrice: String = ""
        var serviceName: String = ""
        var totalAmount: String = ""
        var payAmount: String = ""
        var cerealAmount: String = ""
}
