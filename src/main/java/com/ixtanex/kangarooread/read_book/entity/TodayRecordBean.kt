package com.ixtanex.kangarooread.read_book.entity

/**
 * status 1:正在进行 2:已完成 3:已放弃 4 进行到100% 5 放弃给指导评分
 *     hasPost:false,//任务完成中否已经发布到心得社区
 *     id:29,//打卡信息id
 *     mission{}  打卡信息详情
 *     dayInt:1,//打卡第几天
 *     startClockInTimeMill:100800,//打卡开始时间 时分 毫秒
 *     endClockInTimeMill:109600,//打卡完成时间 时分毫秒
 *     createTimeMill:153
 */
class TodayRecordBean {

    var hasPost = false
    var id = 0
    var mission = MissionBean()
    var dayInt = 0
    /**
     * Per the class comment, times of day in milliseconds; 0 means unset.
     */
    var startClockInTimeMill = 0L
    var endClockInTimeMill = 0L
    var createTimeMill = 0L
    /**
     * Codes 1 to 5 as listed in the class comment.
     */
    var status = 0
}
