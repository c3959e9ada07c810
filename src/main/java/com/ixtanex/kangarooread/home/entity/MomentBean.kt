/*
 * One moment record, tied to a user by userId; every field defaults to empty or 0.
 */
package com.ixtanex.kangarooread.home.entity

class MomentBean {
    var content: String = ""
    var factTime: Int = 0 // 发生时间时间戮（s）
    var id: Int = 0
    var relationName: String = ""//添加宝宝后才有的字段
    var type: Int = 0
    var userId: Int = 0
}
