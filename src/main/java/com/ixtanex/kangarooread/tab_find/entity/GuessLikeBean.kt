/*
 * Pairs a baby range label with the books recommended for it.
 */
package com.ixtanex.kangarooread.tab_find.entity

import com.ixtanex.kangarooread.read_book.entity.ReadBookBean

class GuessLikeBean {
    var babyRange: String = ""
    var bookList: MutableList<ReadBookBean> = mutableListOf()
}
