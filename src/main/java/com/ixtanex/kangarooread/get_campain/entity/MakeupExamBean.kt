/*
 * Pairs a first flag with a list of MakeupTimeBean entries, which is empty by default.
 */
package com.ixtanex.kangarooread.get_campain.entity

class MakeupExamBean {
    var first = false
    var makeupExamList: List<MakeupTimeBean> = ArrayList()
}
