/*
 * Pairs optional superior info with an optional order; SuperiorBean here is the buy_card one.
 */
package com.ixtanex.kangarooread.member.entity

import com.ixtanex.kangarooread.buy_card.entity.CreateOrderBean

class UpgradeMissionBean {
    var superiorInfo: com.ixtanex.kangarooread.buy_card.entity.SuperiorBean? = null
    var orderCreatedVo: CreateOrderBean? = null

}
