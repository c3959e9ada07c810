/*
 * Holds a book's access state: a remaining count plus service and unlock flags.
 */
package com.ixtanex.kangarooread.read_book.entity

class BookAuthBean {
    /**
     * 剩余故事数
     */
    var leftCount: Int = 0

    var hasService: Boolean = false

    var hasUnlock: Boolean = false
}
