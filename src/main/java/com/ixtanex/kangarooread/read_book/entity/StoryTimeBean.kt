package com.ixtanex.kangarooread.read_book.entity

/**
 * The story-time reminder: start and end as timestamps (0 when unset); status 10 on.
 */
class StoryTimeBean {
    /**
     * Both times stay 0L until set, so check for 0 before formatting them as dates.
     */
    var startTime: Long = 0L
    var endTime: Long = 0L
    var status: Int = 0
}
