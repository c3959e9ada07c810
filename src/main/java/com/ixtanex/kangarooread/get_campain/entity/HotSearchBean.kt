/*
 * Mutable holder for one hot search entry with author, image, text and redirect fields; each
 * default is zero or an empty string.
 */
package com.ixtanex.kangarooread.get_campain.entity

class HotSearchBean{
    var author: String = ""
    var authorDesc: String = ""
    var authorId: Int = 0
    var authorImg: String = ""
    var campNum: Int = 0
    var content: String = ""
    var desc: String = ""
    var description: String = ""
    var id: Int = 0
    var img: String = ""
    var name: String = ""
    var redirectType: Int = 0
}
