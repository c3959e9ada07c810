/*
 * Holds a single image string for a schedule, empty by default.
 */
package com.ixtanex.kangarooread.course.entity

class ScheduleBean {
    var image = ""
}
