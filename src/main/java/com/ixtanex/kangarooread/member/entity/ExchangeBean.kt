package com.ixtanex.kangarooread.member.entity

import java.io.Serializable

/**
 * Points-shop item holder; it implements Serializable, and its defaults let it be created with no
 * arguments.
 */
class ExchangeBean : Serializable{
    var imgUrl=""
    var leftStock = 0
    var title=""
    var rule=""
    var totalPoints = 0
    var serviceDes=""
    var salePrice = 0f
    var points = 0
    var pointsShopGoodsId = 0
    var type = 0
    var leftStockDes=""
    var buttonStatus = 0

}
