package com.ixtanex.kangarooread.read_book.entity

/**
 * One day's clock-in record; id 0 means no record. continueLeft/continueRight are set locally
 * when the day before/after also has a record.
 */
class DailyRecordBean {
    var id: Int = 0
    var dayInt: Int = 0 //当月第几天
    var hasPost: Boolean = false
    var postId: Int = 0
    var duration: Int = 0
    var totalClockInMinute: Int = 0
    var clockInMode: Int = 0
    var status: Int = 0
    /**
     * Both default to false, and are set locally from whether the neighbouring days have records.
     */
    var continueLeft: Boolean = false
    var continueRight: Boolean = false
}
