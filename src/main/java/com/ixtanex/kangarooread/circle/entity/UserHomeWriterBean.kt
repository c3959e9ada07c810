/*
 * Mutable holder for one writer item; strings and tagList start empty.
 */
package com.ixtanex.kangarooread.circle.entity

class UserHomeWriterBean {
    var content = ""
    var coverImg = ""
    var haveVideo = false
    var id = 0
    var pv = ""
    var tagList: List<String> = ArrayList()
    var title = ""
}
