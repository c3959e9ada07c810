/*
 * Four integer counts, each defaulting to zero.
 */
package com.ixtanex.kangarooread.member.entity

class GroupItemBean {
    var itemCount = 0
    var userCount = 0
    var managerCount = 0
    var branchCount = 0

}
