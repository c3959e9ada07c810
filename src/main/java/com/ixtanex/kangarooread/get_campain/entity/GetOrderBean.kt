/*
 * Mutable holder for one ordered course record; each field starts at zero or an empty string,
 * never null.
 */
package com.ixtanex.kangarooread.get_campain.entity

class GetOrderBean {
    var classCount: Int = 0
    var coverPicture: String = ""
    var id: Int = 0
    var status: Int = 0
    var title: String = ""
    var courseType: Int = 0
    var authorTitle: String = ""
    var author: String = ""
    var coverPictureSmall: String = ""
}
