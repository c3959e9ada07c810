/*
 * Plain mutable holder for one day's clock-in data, with every field defaulting to false or zero.
 */
package com.ixtanex.kangarooread.read_book.entity

class DailyBean {
    var hasPost: Boolean = false
    var userId: Int = 0
    var dayInt: Int = 0
    var id: Int = 0
    var duration: Int = 0
    var totalClockInMinute: Int = 0
}
