/*
 * Holds a user's home-page profile; the string lists start as empty ArrayLists rather than null.
 */
package com.ixtanex.kangarooread.circle.entity

class UserHomePageBean {
    var avatar = ""
    var babyDescription = ""
    var userId = 0
    var description = ""
    var fansCount = 0
    var followCount = 0
    var followStatus = 0
    var manager = false
    var showBookList = false
    var writer = false
    var managerDes = ""
    var nickname = ""
    var writerDes = ""
    var tagList: List<String> = ArrayList()
    var userTagList: List<String> = ArrayList()

    var credit: String = ""

    var creditMsg: List<String> = ArrayList()


    /**
     * True only when the given id equals userId; with userId still at its default 0, an id of 0
     * also matches.
     */
    fun isSelf(id: Int): Boolean {
        return id == userId
    }
}
