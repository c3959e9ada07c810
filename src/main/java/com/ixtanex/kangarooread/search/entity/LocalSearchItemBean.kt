/*
 * Wraps one group of search results as a multi-item entry. The group carries a raw type code, a
 * count and a list, and its item type selects the view type in a multi-item list.
 */
package com.ixtanex.kangarooread.search.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

class LocalSearchItemBean<out T>(
    private val type: Int,
    val num: Int,
    val list: List<T>
) : MultiItemEntity {

    // Unknown types are shown as posts
    override fun getItemType(): Int {
        // Codes 1, 2, 3, 5 and 6 map to equal constants, while 4 and any other code, such as 7,
        // yield TYPE_SEARCH_POST.
        return when (type) {
            1 -> TYPE_SEARCH_GET_COURSE
            2 -> TYPE_SEARCH_BOOK
            3 -> TYPE_SEARCH_CREATOR
            5 -> TYPE_SEARCH_CIRCLE
            6 -> TYPE_SEARCH_BOOK_LIST
            else -> TYPE_SEARCH_POST
        }
    }

    companion object {
        val TYPE_SEARCH_GET_COURSE = 1
        val TYPE_SEARCH_BOOK = 2
        val TYPE_SEARCH_CREATOR = 3
        val TYPE_SEARCH_POST = 4
        val TYPE_SEARCH_CIRCLE = 5
        val TYPE_SEARCH_BOOK_LIST = 6
    }

}
