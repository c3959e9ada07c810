/*
 * Points transfer data: the recipient's nickname, phone and id, and the points amount.
 */
package com.ixtanex.kangarooread.member.entity

class PointsReferBean {
    var nickname = ""
    var phone = ""
    var transferUserId = 0//被转增的ID
    var points = 0//转增积分
}
