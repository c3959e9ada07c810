/*
 * Detail screen data: content blocks for the detail adapter, the benefit summary, button status
 * and claim counts. isFirstApply is true when benefitVo.ownTimes equals this ownTimes, e.g. 2 and
 * 2.
 */
package com.ixtanex.kangarooread.benefit.entity

class BenefitDetailBean {

    /**
     * 详情对象列表
     */
    var benefitDetailVos: List<BenefitDetailVos> = arrayListOf()
    /**
     * 权益对象
     */
    var benefitVo: CurPageBean = CurPageBean()
    /**
     * 按钮状态
     */
    var btnStatus: Int = 0
    /**
     * 已领次数
     */
    var ownTimes: Int = 0
    /**
     * 总发放次数
     */
    var sendTimes: Int = 0

    /**
     * 权益的次数与已领次数相同时为true
     */
    val isFirstApply: Boolean
        get() = benefitVo.ownTimes - ownTimes == 0
}
