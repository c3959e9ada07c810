/*
 * Holds one withdrawal record with amount, fee and status codes; create and audit times each
 * appear as text and milliseconds.
 */
package com.ixtanex.kangarooread.member.entity

class WithdrawRecordBean {
    var id: Int = 0
    var amount: Float = 0f
    var serviceCharge: Float = 0.toFloat()
    var status: Int = 0
    var result: Int = 0
    var createTime: String = ""
    var createTimeMill: Long = 0
    var auditTime: String = ""
    var auditTimeMill: Long = 0
    var remark: String = ""
}
