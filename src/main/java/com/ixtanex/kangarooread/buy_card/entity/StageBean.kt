package com.ixtanex.kangarooread.buy_card.entity

/**
 * 活动的一个周期：张数与价格；selected 只在本地列表中切换
 */
class StageBean {
    var id = 0
    var specification = 0 //张数
    var totalPrice = 0f //总价
    /**
     * Kept as its own field, not computed here from totalPrice and specification.
     */
    var perCardPrice = 0f //单张价格
    var selected = false
}
