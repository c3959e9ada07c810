/*
 * Mutable record of one transfer; the nested card and toUser objects start as fresh instances, so
 * neither is null by default.
 */
package com.ixtanex.kangarooread.buy_card.entity

class TransferBean {
    var createTime:Long = 0
    var expireTime:Long = 0
    var quantity:Int = 0
    var recycle:Boolean = false
    var status:Int = 0
    var transferCardId:Int = 0
    var updateTime:Long = 0
    var card:TransferCardBean = TransferCardBean()
    var fromUser:String = ""
    var toUser:TransferUserBean = TransferUserBean()
    var transferCode = ""
}
