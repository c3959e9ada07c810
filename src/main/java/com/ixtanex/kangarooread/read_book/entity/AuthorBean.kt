/*
 * Author profile data, Serializable so it can travel as an Intent extra.
 */
package com.ixtanex.kangarooread.read_book.entity

import java.io.Serializable

class AuthorBean : Serializable {
    var avatar: String = ""
    /**
     * 作者名称
     */
    var userName: String = ""
    var userTitle: MutableList<String> = ArrayList()
    var userId: Int = 0
}
