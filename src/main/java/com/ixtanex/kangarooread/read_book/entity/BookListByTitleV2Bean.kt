/*
 * Pairs a book list's ReadBookBean entries with its picture URL.
 */
package com.ixtanex.kangarooread.read_book.entity

class BookListByTitleV2Bean {
    var bookInfoList: List<ReadBookBean> = ArrayList()
    var bookListPicUrl: String = ""
}
