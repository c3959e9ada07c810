/*
 * Gathers the details for buying a card: ids, deposit and cereal options, prices, rewards, coupon
 * figures, contact address, sharing text, and a nested purchase object.
 */
package com.ixtanex.kangarooread.buy_card.entity

class BuyCardDetailBean {
    var cardId: Int = 0
    var wechatDeposit: Boolean = false
    var userAddressId: Int = 0
    var userCouponId: Int = 0
    var useCereal: Boolean = false
    var appliedFail: Boolean = false
    var cardPrice: Float = 0f
    var availableCerealAmount: Float = 0f
    var deposit: Float = 0f
    var orderReward: Float = 0f
    var couponCount: Int = 0
    var maxDeductCerealAmount: Float = 0f
    var performanceReward: Float = 0f
    var totalPrice: Float = 0f
    var couponAmount: Float = 0f
    var contactName: String = ""
    var contactPhone: String = ""
    var province: String = ""
    var city: String = ""
    var county: String = ""
    /**
     * Starts as a new CardPurchaseBean, so it is never null even if never assigned.
     */
    var cardPurchaseVo: CardPurchaseBean = CardPurchaseBean()
    var freeDeposit: Boolean = false
    var address: String = ""
    var country: String = ""
    var shareDes: String = ""
    var cardImg: String = ""
    var exchangeCodeDeduction: Float = 0f
}
