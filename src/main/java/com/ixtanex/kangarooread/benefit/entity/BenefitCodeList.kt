/*
 * Holds a benefit's codes with their claim records, empty until filled.
 */
package com.ixtanex.kangarooread.benefit.entity

class BenefitCodeList {
    /**
     * 权益码及领取记录list
     */
    var benefitCodeVoList: List<BenefitCodeVo> = arrayListOf()
}
