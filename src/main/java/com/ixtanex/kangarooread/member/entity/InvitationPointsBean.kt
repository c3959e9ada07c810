/*
 * Holds two integer point constants for invitations, both defaulting to zero.
 */
package com.ixtanex.kangarooread.member.entity

class InvitationPointsBean {
    /**
     * 常量积分
     */
    var pointsConstant = 0

    /**
     * 奖励的积分
     */
    var awardConstant = 0
}
