/*
 * Pairs one in-progress course with a list of courses waiting to be joined.
 */
package com.ixtanex.kangarooread.course.entity

class RequiredCourse {
    var during = CourseBean()  //进行中的课程
    var unAttendCourseList = mutableListOf<CourseBean>() //待加入课程列表
}
