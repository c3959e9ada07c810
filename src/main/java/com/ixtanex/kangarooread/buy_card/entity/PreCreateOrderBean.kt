/*
 * Card pre-order prices: unit price, quantity, total, shipping and payable amount, held as floats.
 */
package com.ixtanex.kangarooread.buy_card.entity

class PreCreateOrderBean {
    var cardAmount:Float = 0f //单价
    var cardId :Int = 0
    var cardImg : String = ""
    var cardName : String = ""
    var cardSumAmount :Float = 0f   //商品总价
    var quantity :Int = 0
    var payAmount:Float = 0f

    var expressAmount:Float = 0f  //运费
}
