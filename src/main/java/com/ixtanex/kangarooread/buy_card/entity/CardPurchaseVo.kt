/*
 * Same four text fields as CardPurchaseBean; CardActivityBean holds one as its purchase notes.
 */
package com.ixtanex.kangarooread.buy_card.entity

class CardPurchaseVo {
        var cardTitle: String =""
        var durationDes: String= ""// 购买须知
        var endDes: String = ""
        var serviceDes: String = ""
}
