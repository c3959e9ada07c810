/*
 * Describes one calendar cell: a day-of-month string, whether it lies in the displayed month, and
 * the attached DailyRecordBean, whose id and continuation flags select the cell background.
 */
package com.ixtanex.kangarooread.read_book.entity

import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.date.DateUtils

class DateBean(var day: String, var isCurMonth: Boolean) {
    var dailyRecordBean: DailyRecordBean = DailyRecordBean()

    val isToday: Boolean get() {
        // Pads single digits so "7" becomes "07", matching the two-digit "dd" pattern; day must
        // parse as an Int, or toInt throws.
        val dayStr: String = if (day.toInt() < 10) {
            "0$day"
        } else {
            day
        }
        Logs.loge("debug", "isCurMonth:$isCurMonth,dayStr:$dayStr")
        // A day from an adjacent month never counts as today, even when its number matches
        // today's.
        return isCurMonth && dayStr == DateUtils.getDate2String(System.currentTimeMillis(), "dd")
    }

    // Background variant chosen by whether the record continues into the neighbouring days; -1 when there is no record.
    val bg: Int get() {
        return if (dailyRecordBean.id == 0) {
            -1
        } else if (dailyRecordBean.continueLeft && dailyRecordBean.continueRight) {
            3
        } else if (dailyRecordBean.continueLeft && !dailyRecordBean.continueRight) {
            2
        } else if (!dailyRecordBean.continueLeft && dailyRecordBean.continueRight) {
            0
        } else {
            1
        }
    }

    override fun toString(): String {
        return "DateBean(day='$day', isCurMonth=$isCurMonth, dailyRecordBean=$dailyRecordBean)"
    }
}
