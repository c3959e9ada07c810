/*
 * One sub-item of a points order: id, points, price, cover, title, variant and quantity.
 */
package com.ixtanex.kangarooread.order.entity

/**
 * desc:积分订单子 item bean
 */
class PointGoodsSubItemBean {
    var id = 0
    var salePoint = 0 // 原始积分
    var salePrice = 0f
    var coverImg = ""
    var title = ""
    var skuPropertyValue = "" //商品子类别
    /**
     * Quantity starts at 1, unlike the other numbers here, which start at 0.
     */
    var quantity = 1

}
