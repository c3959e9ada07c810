/*
 * Wraps the current page of benefit claim log records.
 */
package com.ixtanex.kangarooread.benefit.entity

class BenefitLog {
    var curPage: List<LogCurPageBean> = arrayListOf()
}
