/*
 * Counts of orders in each waiting state plus the score report count, all defaulting to zero.
 */
package com.ixtanex.kangarooread.member.entity

class OrderNumberBean {
    var waitConfirmBagOrderCount:Int = 0//待确认
    var waitPayOrderCount:Int = 0//待付款
    var waitReceivedOrderCount:Int = 0//待收货
    var waitReturnOrderCount:Int = 0//待归还
    var scoreCount:Int = 0//考试成绩单
}
