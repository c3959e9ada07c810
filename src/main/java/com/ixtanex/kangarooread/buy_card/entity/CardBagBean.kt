/*
 * Holds one card kind in a card bag: its quantities by state, prices, durations, transfer options
 * and images, as plain mutable fields that start at zero, empty or false.
 */
package com.ixtanex.kangarooread.buy_card.entity

/*
 * 卡包中的一种卡及其数量信息
 */
class CardBagBean {
    var type: Int = 0
    var cardId: Int = 0

    var totalQuantity = 0       //这个劵数目购买的总数
    var purchasedQuantity = 0  //已购数量
    var transferredQuantity = 0    //自己转出的数量
    var soldQuantity = 0           //对外出售的数量
    var activatedQuantity = 0    //已经激活的数目
    var availableQuantity = 0     //还可以激活的数目
    var price = 0.0f               //原价
    var promotionPrice = 0.0f      //现价
    var createTime: Long = 0L
    var expireDuration: String = ""
    var serviceCount: Int = 0

    var serviceDuration: String = ""    //服务持续的天数
    var name: String = ""
    var validForTransferUser = false
    var validForTransferTeam = false
    var validForPhysicalCard = false
    var cardImg = ""
    var shareImg = ""  //发卡分享图
    var coverImg: String = ""
    var serviceRights:List<String> =  mutableListOf() //vip卡服务权益
    /**
     * Kept apart from the string expireDuration, and nothing here keeps the two in step.
     */
    var expireDurationLong: Long = 0L // 有效期的时长
}
