/*
 * Holds one card-bundle line of an order: display text, unit and market price, and quantity.
 */
package com.ixtanex.kangarooread.order.entity

/**
 * 订单中的挂卡套装
 */
class OrderCardBean {
    var name: String = ""
    var coverPictureUrl: String = ""
    var serviceDes: String = "" //服务说明
    var price: Float = 0.0f
    var marketPrice: Float = 0.0f
    var quantity: Int = 0
}
