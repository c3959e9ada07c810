/*
 * One topic option with its selection state and vote share; supportedCount is a String while
 * supportedRatio is a Float.
 */
package com.ixtanex.kangarooread.home.entity

class OptionBean {
    var content: String = ""
    var selected: Boolean = false
    var supportedCount: String = ""
    var supportedRatio = 0f
    var topicOptionId: Int = 0
}
