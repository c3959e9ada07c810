/*
 * Holds the two point amounts from a clock-in, both zero by default.
 */
package com.ixtanex.kangarooread.read_book.entity

class ClockInAwardBean {

    var points: Int = 0

    var storyTimePoints: Int = 0
}
