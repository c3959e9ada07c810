/*
 * Plain holder for a card title and three purchase notes, empty by default.
 */
package com.ixtanex.kangarooread.buy_card.entity

class CardPurchaseBean {

    var cardTitle: String = ""
    var serviceDes: String = "" // 激活前
    var durationDes: String = "" // 激活前
    var endDes: String = "" // 激活后
}
