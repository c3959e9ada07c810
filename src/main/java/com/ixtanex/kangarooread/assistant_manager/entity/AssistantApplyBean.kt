/*
 * Mutable record of one assistant application: numbers default to zero, strings to empty, and the
 * course list to an empty list.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

class AssistantApplyBean {
    var createTime = 0L
    var id = 0
    var status = 0
    var updateTime = 0L
    var userId = 0
    var applyCourse = ""
    var assistantDesc = ""
    var assistantName = ""
    var assistantPic = ""
    var assistantWechatPic = ""
    var rejectRemark = ""
    var applyCourseVos: List<ApplyCourseBean> = arrayListOf()
}
