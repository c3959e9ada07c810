/*
 * Holds a class's ids, role and role name, student count, status and time strings, which default
 * to zero or empty.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

class TeacherClassBean {
    var addStudentTimeStr = ""
    var campaignId = 0
    var className = ""
    var groupId = 0
    var role = 0
    var studentNum = 0
    var status = 0
    var studyTimeStr = ""
    var roleName = ""
}
