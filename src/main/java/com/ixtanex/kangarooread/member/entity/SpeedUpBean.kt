/*
 * Mutable holder of month, card and bag counts, Float card and pay amounts, and stage and activity
 * ids.
 */
package com.ixtanex.kangarooread.member.entity

class SpeedUpBean {
    var monthNum: Int = 0
    var cardNum: Int = 0
    var cardAmount: Float = 0f
    var payAmount: Float = 0f
    var cardName: String = ""
    var bagNum: Int = 0
    var stageId: Int = 0
    var activityId: Int = 0

}
