package com.ixtanex.kangarooread.deposit.entity

/**
 * One row of the deposit list; every field has a non-null default, so a missing key never leaves a
 * null.
 */
class DepositBean {
    //id
    var id = 0
    //补卡ID,和index没有关系
    var depositOrderId = 0
    //补缴金额
    var amount = 0f
    //支付时间，毫秒时间戳
    var payTime = 0L
    //申请/恢复资格时间
    var completeTime = 0L
    //补缴类型 年卡(补卡订单)、服务费(填补空白期订单)
    var cardName = ""
    //服务费、月卡等
    var serviceName = ""
    //状态文字
    var statusStr = ""
    //状态applyType：1：可申领的年卡、2：可恢复的服务费
    var status = 0
    //年卡申请时间 或者 填补空白期订单的付款时间 或者体验卡申领时间（就是免费的订单提交时间)
    var timeType = ""
    //如果没有补缴按钮显示 btnContent ,无参数
    var btnContext = ""
    //是否有申请按钮
    var applyBtnShow = false
}
