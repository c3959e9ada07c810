/*
 * Goods details for a submitted points order: point amounts, image, name, quantity and price.
 */
package com.ixtanex.kangarooread.order.entity

/**
 * desc:提交订单商品信息bean
 */
class PointsGoodsBean {
    var points = 0
    //此商品的原价积分
    var salePoints = 0

    var discountPoints = 0 // 本子订单抵扣的积分
    //实际支付积分
    var payPoints = 0
    var goodsImgUrl: String = ""
    var goodsName: String = ""
    /**
     * Quantity defaults to 0 here, whereas PointGoodsSubItemBean starts at 1.
     */
    var quantity = 0
    var salePrice = 0f
}
