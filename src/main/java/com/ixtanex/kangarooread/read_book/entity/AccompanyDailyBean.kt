/*
 * Holds weekly DailyItemBean entries plus counts and award text for the accompany daily view, each
 * defaulting to zero or empty.
 */
package com.ixtanex.kangarooread.read_book.entity

class AccompanyDailyBean {
    var accompanyWeekInfoVoList: MutableList<DailyItemBean> = ArrayList()
    var awardDes: String = ""
    var preferListCount: Int = 0
    var readBookCount: Int = 0
    var storyTime: String = "" //继续讲故事时间
    var totalDays: Int = 0 //陪伴总天数
}
