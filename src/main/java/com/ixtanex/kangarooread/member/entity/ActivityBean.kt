/*
 * Holds one activity's listing data: schedule, place and coordinates, prices, enrollment and apply
 * state, organizer and teachers. Every field is mutable and starts at zero, false, or an empty
 * string or list, so an unset value reads as empty rather than null.
 */
package com.ixtanex.kangarooread.member.entity

import com.ixtanex.kangarooread.circle.entity.ActivityTeacherBean

class ActivityBean {
    var id = 0
    var image: String = ""
    var title: String = ""
    var timeStr: String = ""
    var distance: String = ""
    var circleId = 0
    var topicId = 0
    var leftCount = 0
    var circlePrice = 0f
    var payAmount = 0f
    var orderId = 0
    var type = 0
    var isFinished = false
    var latitude = 0.0
    var longitude = 0.0
    var city: String = ""
    var desc: String = ""
    var originPrice = 0f
    var isApplied = false
    var activityFinish = false
    var enrollFinish = false
    var enrollLimit = false
    var applyStatus = 0
    var organizationName: String = ""
    var organizationPic: String = ""
    var teacherList: List<ActivityTeacherBean> = arrayListOf()
    var address: String = ""
    var circleTitle: String = ""
    var startUser = false
    var applyStartTimeStr: String = ""
    var detailImage: List<String> = arrayListOf()
    var addCircleFlag = false
    var province = ""
    var county = ""
}
