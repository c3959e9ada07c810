package com.ixtanex.kangarooread.home.entity

/**
 * A creator tag; isSelected is toggled locally, id 0 is the local "全部" entry.
 */
class TagBean {
    var id: Int = 0
    var name: String = ""
    /**
     * Starts false for every tag until the user toggles it.
     */
    var isSelected: Boolean = false
}
