package com.ixtanex.kangarooread.buy_card.entity

class CreateExchangeCodeBean {

    /**
     * orderType is 0 for a physical card claim and 1 for an electronic card.
     */
    var orderId: Int = 0 //申领ID

    var orderCode: String = ""//兑换码

    var orderType: Int = 0 // 0:实体卡申领 1:电子卡

    var free: Boolean = false //true：费用为0（可直接兑换）;false：费用不为0（不可兑换）

}
