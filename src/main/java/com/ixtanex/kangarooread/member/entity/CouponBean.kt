package com.ixtanex.kangarooread.member.entity

/**
 * Coupon entity. requiredMoney and the start and end times are kept as strings, not numbers, and
 * are shown as received.
 */
class CouponBean {
    //优惠券ID
    var userCouponId = 0
    /**
     * Float amount that defaults to 0.0f; the unit string sits separately in unit.
     */
    var value = 0.0f
    var title = ""
    var description = ""
    var condition = ""
    var startUseTime = ""
    var endUseTime = ""
    var moneyDes = ""
    var overDueDes = ""
    var typeDes = ""
    var requiredMoney = ""
    var unit = ""
    var ruleList: List<String> = ArrayList()

    /**
     * false:不显示使用按钮,true:显示使用按钮
     */
    var showUseButton = false
    var showRule = false
    var mode = 0

    //false:不可转赠,true:可转赠
    var transferable = false
    //好友转赠推荐人
    var receiverNickname = ""
    /**
     * Free-form string with an empty default; type, below, holds the numeric category codes.
     */
    var usageMode = ""
    /**
     * 绘本券
     * 1:第一周,
     * 2:第二周
     * 3:不设置使用时间无使用时间
     * 优惠券
     * 5.新用户注册优惠券
     * 7.逢考必过
     * 10.充值页面优惠券
     * 15.首充优惠券
     * 16.老用户优惠券
     * 18.游学优惠券
     * >100 普通优惠券
     */
    var type = 0
}
