/*
 * Holds a qualified flag, false by default, and a course name.
 */
package com.ixtanex.kangarooread.course.entity

class CourseAllowedBean {
    var qualified = false
    var tokenCourseName = ""
}
