/*
 * Groups DailyAccompanyPostBean posts under timeStr and yearStr.
 */
package com.ixtanex.kangarooread.read_book.entity

import com.ixtanex.kangarooread.utils.date.DateUtils

class AccompanyTimelineBean {
    var timeStr: String = ""

    var timelineList: MutableList<DailyAccompanyPostBean> = ArrayList()

    var yearStr: String = ""

    /**
     * Recomputed on every read by formatting the device clock as yyyy and comparing it with
     * yearStr as text.
     */
    val isCurrentYear: Boolean get() {
        return DateUtils.getDate2String(System.currentTimeMillis(),"yyyy") == yearStr
    }
}
