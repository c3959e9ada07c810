package com.ixtanex.kangarooread.tab_vip.entity

/**
 * Every field defaults to zero or empty, so each course item can be bound without null checks.
 */
class VipCourseBean {
    /**
     * campaignId : 活动ID
     * coverImage : 课程封面
     * title : 标题
     * description : 描述
     * courseType : 课程类型
     */

    var campaignId: Int = 0
    var coverImage: String = ""
    var title: String = ""
    var description: String = ""
    var courseType: Int = 0


}
