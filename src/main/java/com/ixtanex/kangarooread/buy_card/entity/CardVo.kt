/*
 * Card details that CardActivityBean holds in cardVo: identity, level, durations, counts, prices
 * and image, all mutable with empty or zero defaults.
 */
package com.ixtanex.kangarooread.buy_card.entity

class CardVo() {

    var name: String = ""
    /**
     * Unlike CardBean, level is a String here, and there is no realUnit mapping for unit.
     */
    var level: String = ""
    var singleDuration: Int = 0
    var serviceDuration: Int = 0
    var serviceCount: Int = 0
    var status: Int = 0
    var description: String = ""
    var unit: Int = 0
    var price: Float = 0f //卡面值
    var id: Int = 0
    var batchCode: String = ""//批次号
    var levelDes:String = "" //级别描述 批次描述
    var type: Int = 0 // 某个私教卡还是代金券
    var totalBooks: Int = 0 // 总书目
    var cashPledge: Float = 0f
    var activateAmount: Float = 0f

    var sellAmount: Float = 0f  //售卖数量
    var publishAmount: Float = 0f //总数
    var promotionPrice: Float = 0f //现价

    var cardImg: String = "" //卡看板VIP卡图片
}
