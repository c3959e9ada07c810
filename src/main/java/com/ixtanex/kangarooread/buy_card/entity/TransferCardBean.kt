/*
 * Mutable card record whose amounts are Float, whose counts and durations are Int, and whose times
 * are Strings, unlike the Long times in TransferBean.
 */
package com.ixtanex.kangarooread.buy_card.entity

class TransferCardBean{
    /**
     * Amounts are Float, so sums of them can carry binary rounding error.
     */
    var activateAmount:Float = 0F
    var batchCode:String = ""
    var branchAward:Float = 0F
    var cashPledge:Float = 0F
    var centerAward:Float = 0F
    /**
     * Held as a String, while TransferBean keeps its times as Long, so the two cannot be compared
     * without conversion.
     */
    var createTime:String = ""
    var description:String = ""
    var equalBranchAward:Float = 0F
    var equalCenterAward:Float = 0F
    var equalManagerAward:Float = 0F
    var expireDuration:Int = 0
    var id:Int=0
    var level:String = ""
    var levelDes:String = ""
    var managerAward:Float = 0F
    var name:String = ""
    var price:Float = 0F
    var promotionPrice:Float = 0F
    var publishAmount:Float = 0F
    var referAwardPoints:Int = 0
    var sellAmount:Float = 0F
    var serviceCount:Int = 0
    var serviceDuration:Int = 0
    var serviceId:Int = 0
    var singleDuration:Int = 0
    var status:Int = 0
    var totalBooks:Int = 0
    var type:Int = 0
    var unit:Int = 0
    var updateTime:String = ""
    var userAwardPoints:Int = 0
}
