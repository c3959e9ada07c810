package com.ixtanex.kangarooread.buy_card.entity

class CardBean {
    var id = 0
    var name = ""
    var level = 0 // 卡等级
    var singleDuration = 0 // 单次服务时长
    var serviceDuration = 0 // 总服务时长
    var serviceCount = 0 // 服务次数
    var status = 0 // 卡状态
    var description = "" // 描述
    /**
     * Shared with getRealUnit; a new unit code needs a matching branch there or it shows blank.
     */
    var unit = 0 // 时长单位 1 天 2 周 3 月 4 年
    var price = 0f // 卡面值（售价）
    var publishAmount = 0f
    var cashPledge = 0f // 卡押金
    /**
     * Declared as Float although it holds a count, so callers must convert before integer use.
     */
    var activateAmount = 0f // 激活数量
    var promotionPrice = 0f // 默认现价
    var sellAmount = 0f  // 已经售卖的数量
    var batchCode = "" // 批次号
    var levelDes = "" // 卡级别描述
    var type = 0 // 卡类型
    var totalBooks = 0 // 卡包含教材
    var isSelected = false
    /**
     * Maps unit 1–4 to day, week, month or year for display; any other value, including the
     * default 0, yields an empty string.
     */
    val realUnit: String get() {
        return when (unit) {
            1 -> {
                "天"
            }
            2 -> {
                "周"
            }
            3 -> {
                "个月"
            }
            4 -> {
                "年"
            }
            else -> {
                ""
            }

        }
    }
}
