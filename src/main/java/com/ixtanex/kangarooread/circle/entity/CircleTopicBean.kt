package com.ixtanex.kangarooread.circle.entity

/**
 * Holds a topic, activity or clock-in card; which fields are filled depends on type.
 */
class CircleTopicBean {
  var status = 0
  var id = 0
  var type = 0
  var title = ""
  var postCount = 0
  var createTime = ""
  var updateTime = ""
  var description = ""
  var isSelected = false
  var circleId = 0
  var circleTopicId = 0

  var name = ""
  var coverPic = ""
  var addCircleFlag = false
    // 0、是报名还未开始，1、报名已结束
  var enrollFinish = false
  var enrollCount = 0//int 已报名用户数
  /**
   * Kept apart from hasFinished; both flags exist and both are read independently.
   */
  var activityFinish = false
    // 0、活动还未开始，1、活动已结束
    var hasFinished = false
  var activityId = 0//int活动 id
  var isApplied = false//boolean，是否已经报名 true：已报名/ false：未报名
  var isOfflineActivity = false//boolean 线上活动：false / 线下活动：true
  var city = ""// 活动举办城市
  var address = ""

  var timeStr = ""// 活动时间描述
  var stopTimeStr = ""
  var todayClockInCount = 0 // 今日在聊圈打卡条数
  var clockInCount = 0
  var clockInTodayFlag = false// 0、未打卡，1、已打卡
  var myClockCount = 0// int 我的打卡数量
  /**
   * Gives the card's sort position.
   */
  var displayOrder = 0
  var userCircleRole = 0

}
