/*
 * Describes one return type shown with a cover, a freight string and a selectable flag.
 */
package com.ixtanex.kangarooread.device.entity

class ReturnGddTypeBean {
    var coverPic: String = ""
    var allowSelect: Boolean = false
    var freightStr: String = ""
    var type: Int = 0
}
