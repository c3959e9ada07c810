/*
 * Holds slogan text, a picture address with its show flag, and integer width and height.
 */
package com.ixtanex.kangarooread.home.entity

class SloganBean {
    var regPic: String = ""
    var showPic: Boolean = false
    var slogan: String = ""
    var width: Int = 0
    var high: Int = 0
}
