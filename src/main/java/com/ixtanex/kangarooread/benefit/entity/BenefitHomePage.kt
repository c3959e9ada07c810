/*
 * Wraps the current page of benefits shown in the list.
 */
package com.ixtanex.kangarooread.benefit.entity

class BenefitHomePage {
    /**
     * 当前页列表
     */
    var curPage: List<CurPageBean> = arrayListOf()

}
