package com.ixtanex.kangarooread.read_book.entity

/**
 * A clock-in mission: done at duration, finished automatically at durationMax (both in unitStr).
 */
class MissionBean {
    /**
     * All fields stay at zero or empty until filled from parsed data, so a zero duration means
     * nothing was set.
     */
    var id: Int = 0
    var duration: Int = 0
    var durationMax: Int = 0
    var unitStr: String = ""
}
