/*
 * Holds the reading home screen's counters and clock-in totals, and derives display values for
 * hours and leftover minutes from totalClockInMinutes.
 */
package com.ixtanex.kangarooread.read_book.entity

import com.ixtanex.kangarooread.utils.AppUtil

class ReadHomeInfoBean {
    var needNotification = false
    var notificationTimeStr = ""
    var boughtBookNum = 0  //购买书籍数量
    var borrowBookNum = 0  //借阅书籍数量
    var listenClassNum = 0  //听课数量
    var postNum = 0  //我的帖子
    var userFeatureNum = 0  //特色功能数量
    var dailyVo = DailyBean()  //今日任务
    var continueDays = 0  //连续打卡天数
    var totalClockInMinutes = 0
    var id = 0
    var userId = 0
    var totalDays = 0 // 打卡总天数
    var totalClockInHours = 0 // 累计打卡小时数 打卡时间
    var totalBooks = 0 // 累计共读书籍数量
    var maxContinueDays = 0 // 最大连续打卡天数

    /**
     * Zero returns "0" directly; otherwise the minutes over 60 pass through AppUtil.div with 1 as
     * its last argument, then subZeroAndDot.
     */
    val hour: String get() {

        return if (totalClockInMinutes == 0) {
            "0"
        } else {
            AppUtil.subZeroAndDot(AppUtil.div(totalClockInMinutes.toDouble(), 60.0, 1).toString())
        }
    }

    val minute: Int get() {
        return if (totalClockInMinutes == 0) {
            0
        } else {
            // Minutes past whole hours, e.g. 125 gives 5.
            totalClockInMinutes % 60
        }
    }
}
