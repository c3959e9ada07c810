/*
 * Serializable share payload: id, title, content and image string.
 */
package com.ixtanex.kangarooread.member.entity

import java.io.Serializable

class ShareBean : Serializable {
    var id: Int = 0
    var title: String = ""
    var content: String = ""
    var img: String = ""

}
