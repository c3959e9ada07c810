/*
 * Plain holder of one date string plus flags for clock-in, today and story-time status.
 */
package com.ixtanex.kangarooread.read_book.entity

class DailyItemBean {
    var dateStr: String = ""
    var haveClockIn: Boolean = false
    var inToday: Boolean = false
    var inStoryTime: Boolean = false
}
