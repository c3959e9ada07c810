package com.ixtanex.kangarooread.member.entity

/**
 * availablePoints is kept separately from totalPoints.
 */
class PointsInfoBean {
    var totalPoints = 0//累计积分值
    var endDes = ""//到期描述
    var availablePoints = 0//可用积分
}
