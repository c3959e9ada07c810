/*
 * Holds five Int fields, each zero until assigned.
 */
package com.ixtanex.kangarooread.buy_card.entity

// 是否兑换服务
class ValidateExchangeBean {
    var serviceId = 0
    var cardId = 0
    var courseType = 0
    var planId = 0
    var campaignId = 0
}
