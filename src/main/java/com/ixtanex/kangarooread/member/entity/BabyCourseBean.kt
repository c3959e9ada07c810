/*
 * Holds one course's display text, cover image and a selected flag.
 */
package com.ixtanex.kangarooread.member.entity

class BabyCourseBean {
    var id = 0
    var title: String = ""
    var suggestion: String = ""
    var description: String = ""
    var coverImg: String = ""
    var isSelected = false
}
