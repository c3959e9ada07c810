package com.ixtanex.kangarooread.device.entity

/**
 * One of my book recordings; status 0 recording, 5 draft, 10 published.
 */
class MyRecord {
    var id = 0
    var bookId = 0
    var coverPicture = ""
    var saleTitle = ""
    var status = 0
    /**
     * statusStr is the display text for the status. The menu works from status.
     */
    var statusStr = ""
    var createTime = ""
}
