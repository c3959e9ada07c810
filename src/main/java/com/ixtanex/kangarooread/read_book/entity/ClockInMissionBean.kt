/*
 * Describes a points mission for consecutive story clock-ins, with its ids, redirectType, title,
 * description, cover image and MissionUnitBean items.
 */
package com.ixtanex.kangarooread.read_book.entity

class ClockInMissionBean {
    var userId: Int = 0

    var userPointsMissionRecordId: Int = 0

    var redirectType: Int = 0

    /**
     * 连续参加故事打卡活动任务
     */
    var continueClockInItemList: List<MissionUnitBean> = ArrayList()

    /**
     * 封面图片
     */
    var coverImgUrl: String = ""

    /**
     * 描述
     */
    var description: String = ""

    var title: String = ""
}
