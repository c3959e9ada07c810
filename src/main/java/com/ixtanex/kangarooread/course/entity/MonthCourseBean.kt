/*
 * Groups course items under one month value, stored as a Long.
 */
package com.ixtanex.kangarooread.course.entity

class MonthCourseBean {
    var month:Long = 0
    var itemVoList = mutableListOf<CourseBean>()
}
