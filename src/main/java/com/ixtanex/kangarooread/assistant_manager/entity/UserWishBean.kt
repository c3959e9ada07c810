/*
 * Holds a user's wish text, profile and homework stats.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

class UserWishBean {
    var applyTime = 0L
    var courseType = 0
    var examTime = 0L
    var graduateTime = 0L
    var homeworkWordsCount = 0
    var performanceTime = 0L
    var submitHomeworkCount = 0
    var assistantWish = ""
    var image = ""
    var submitHomeworkTime = 0L
    var type = 0
    var userAvatar = ""
    var userName = ""
    /**
     * True only when type is 1 or 2, so the default of 0 gives false.
     */
    fun createImageEnabled() = type == 1 || type == 2
}
