/*
 * Holds available, this-month and total award amounts as floats.
 */
package com.ixtanex.kangarooread.member.entity

class AwardBean {
    var availableAward = 0f
    var thisMonthAward = 0f
    var totalAward = 0f
}
