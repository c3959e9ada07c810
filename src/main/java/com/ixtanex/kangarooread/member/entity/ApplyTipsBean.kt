/*
 * Holds a tips flag and a list of remark strings.
 */
package com.ixtanex.kangarooread.member.entity

class ApplyTipsBean {
    var tips = false
    var remarks: List<String> = arrayListOf()
}
