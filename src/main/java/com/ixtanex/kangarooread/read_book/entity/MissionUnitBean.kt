/*
 * One mission item keyed by dateStr; isToday compares it with the current device date formatted
 * "MM.dd", so dateStr must use that exact form, such as "03.07".
 */
package com.ixtanex.kangarooread.read_book.entity

import com.ixtanex.kangarooread.utils.date.DateUtils

class MissionUnitBean {
    var dateStr: String = ""
    var redirectType: Int = 0
    var itemStatus: Int = 0
    var description: String = ""
    var pointsAward: Int = 0
    var icon: String = ""

    val isToday: Boolean get() {
        return DateUtils.getDate2String(System.currentTimeMillis(), "MM.dd") == dateStr
    }
}
