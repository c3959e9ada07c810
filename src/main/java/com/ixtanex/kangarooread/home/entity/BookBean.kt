/*
 * Minimal book reference with a title, a numeric id and a cover page, each empty or 0 by default.
 */
package com.ixtanex.kangarooread.home.entity

/**
 * 书籍封装实体类
 */
class BookBean {
    var title: String = ""

    var bookId: Int = 0

    var coverPage: String = ""
}
