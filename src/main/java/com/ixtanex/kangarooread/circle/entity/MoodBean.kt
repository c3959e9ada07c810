/*
 * Mood option whose select flag starts false and is freely reassigned.
 */
package com.ixtanex.kangarooread.circle.entity

class MoodBean {
    var desc = ""
    var moodId = 0
    var select = false
    var moodUrl = ""
}
