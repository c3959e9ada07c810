/*
 * Exchange-code details. Its ids and flags are held as strings that default to "0".
 */
package com.ixtanex.kangarooread.buy_card.entity

class ExchangeCodeBean {

    var planId: Int = 0
    var serviceId: Int = 0
    var exchangeCode: String = ""
    var bagOrderId: String = "0"
    var userServiceCardId: String = "0"
    var needBabyInfo: String = "0" //服务卡需要设置宝宝信息
    var needCourse: String = "0" //关联课程
}
