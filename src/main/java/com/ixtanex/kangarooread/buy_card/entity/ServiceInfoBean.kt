/*
 * Service details: camp title, expiry as a Long, and description and time text.
 */
package com.ixtanex.kangarooread.buy_card.entity

class ServiceInfoBean {
    var campTitle: String = ""
    var expirationTime: Long = 0// 服务到期日期
    var serviceDesc: String = ""// 服务内容
    var serviceTime: String = ""// 服务时间
}
