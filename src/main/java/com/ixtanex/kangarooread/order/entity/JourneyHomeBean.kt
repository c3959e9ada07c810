/*
 * Data for a book's journey page: title, journey stops, last inspection details and used time.
 */
package com.ixtanex.kangarooread.order.entity

/**
 * desc:书籍轨迹主页面 book journey
 */
class JourneyHomeBean {
    var title = ""
    /**
     * Starts as an empty list, so it is never null before assignment.
     */
    var journeyList: List<BookJourneyBean> = mutableListOf<BookJourneyBean>()
    var lastInspectionStaff = ""
    var lastInspectionTime = ""
    var lastInspectionLevel = 0
    var usedTime = 0
}
