/*
 * Mutable holder for one course content entry; fields default to empty or zero.
 */
package com.ixtanex.kangarooread.course.entity

class ContextBean {
    var courseId = 0
    var content = ""
    var createTime = ""
    var displayOrder = 0
    var id: Int = 0
    var status: Int = 0
    var title = ""
    var updateTime = ""
}
