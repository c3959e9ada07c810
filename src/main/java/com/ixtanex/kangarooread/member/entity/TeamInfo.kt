/*
 * Serializable team entry that mixes display strings with numeric ids, count, status and sequence.
 * Time, paid time and amount are kept as strings, so any formatting or arithmetic happens
 * elsewhere.
 */
package com.ixtanex.kangarooread.member.entity

import java.io.Serializable

class TeamInfo : Serializable {
    var avatar: String = ""
    var nickname: String = ""
    var time: String = ""
    var statusDes: String = ""
    var amount: String = ""
    var itemName: String = ""
    var paidTime: String = ""
    var countDes: String = ""
    var userId: Int = 0
    var contextId: Int = 0
    var count: Int = 0
    var status: Int = 0
    var sequence: Int = 0
    var hasSubscribed: Boolean = false
    var campaignId: Int = 0
    var mobile: String = ""
    var inviterName: String = ""

}
