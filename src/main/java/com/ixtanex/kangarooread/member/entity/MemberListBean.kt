/*
 * Member management summary: total, warning and error counts plus TeamInfo entries.
 */
package com.ixtanex.kangarooread.member.entity

class MemberListBean {
    var totalMember = 0
    var warningCount = 0
    var errorCount = 0
    var memberManagementItemList: MutableList<TeamInfo> = ArrayList()
}
