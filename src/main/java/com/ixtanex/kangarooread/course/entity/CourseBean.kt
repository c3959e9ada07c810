package com.ixtanex.kangarooread.course.entity

/**
 * 课程；status 5 预告，10 体验，2 已学完，0 未解锁
 */
class CourseBean {
    var id = 0
    var name = ""
    var author = "" //讲师
    var image = ""
    /**
     * Defaults to 0, which the class comment names 未解锁.
     */
    var status = 0
    var qualificationText = ""
    var startTime = 0L //开课时间
    var number = 0 //学习人数
}
