/*
 * A book in an order; PointsSubOrderAdapter shows only its title and cover.
 */
package com.ixtanex.kangarooread.order.entity

/**
 * desc:订单包含的书籍
 */
class SubOrderBean {
    var goodsId = 0
    var marketPrice = 0f
    var price = 0f // 当前售价
    var title = ""
    var coverPictureUrl = ""
    var id = 0
}
