/*
 * Describes one mission: its expiry time, camp and mission ids, an upgrade mission id, shared
 * users, explanatory text lines, and two invite images, one for members and one for service
 * advisers.
 */
package com.ixtanex.kangarooread.member.entity

class MissionDetailBean {
    /**
     * 任务到期时间
     */
    var expiredTime: Long = 0

    /**
     * 训练营ID
     */
    var campId = 0

    /**
     * 任务ID
     */
    var id = 0

    /**
     * 升级任务ID
     */
    var upgradeMissionId = 0

    /**
     * 用户信息
     */
    var userList: MutableList<SharedUserBean> = ArrayList()

    /**
     * 说明文字
     */
    var contextList: MutableList<String> = ArrayList()

    /**
     * 会员邀请图片
     */
    var memberInviteImg = ""

    /**
     * 任务标题
     */
    var title = ""

    /**
     * 服务顾问邀请图片
     */
    var tutorInviteImg = ""
}
