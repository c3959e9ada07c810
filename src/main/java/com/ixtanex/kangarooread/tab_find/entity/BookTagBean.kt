package com.ixtanex.kangarooread.tab_find.entity

/**
 * A book category tag; id 0 is the local "推荐" entry.
 */
class BookTagBean {
    /**
     * 0 is kept for the local "推荐" entry, so server tags are told apart by a non-zero id.
     */
    var id: Int = 0
    var name: String = ""
}
