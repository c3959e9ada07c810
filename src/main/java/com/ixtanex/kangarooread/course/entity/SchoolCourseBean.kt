/*
 * Plain data for one school enrollment entry: price, class, enrolment state and which of three
 * buttons to show.
 */
package com.ixtanex.kangarooread.course.entity

/**
 * 学院报名项；classInfoId 为 0 表示暂无开课班级
 */
class SchoolCourseBean {
    var id = 0
    var img = "" //介绍页地址
    var price = 0f
    var classInfoId = 0
    var hasEnrolled = false
    var showClassInfoButton = false
    var showInvitationButton = false
    var showRegisterButton = false
}
