/*
 * Groups shelf books under one year and month, with a month description.
 */
package com.ixtanex.kangarooread.read_book.entity

class BookShelfBean {
    var bookList: MutableList<ReadBookBean> = ArrayList()

    var month: Int = 0

    var monthDes: String = ""

    var year: Int = 0
}
