/*
 * Result of creating an order. The id accessors read and write orderId.
 */
package com.ixtanex.kangarooread.buy_card.entity

class CreateOrderBean {
    var orderId: Int = 0//1234567,
    var orderType: String = ""//ECARD表示电子卡
    var free: Boolean=false//是否可以直接兑换
    private var id: Int = 0

    /**
     * Returns orderId, not the private id field.
     */
    fun getId(): Int {
        return orderId
    }

    fun setId(id: Int) {
        orderId = id
    }
}
