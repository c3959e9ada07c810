/*
 * Holds a book list's picture URL and its books, both empty by default.
 */
package com.ixtanex.kangarooread.search.entity

class BookListByTitleBean {

    var bookListPicUrl: String = ""
    var bookInfoList: List<SearchBook> = ArrayList()



}
