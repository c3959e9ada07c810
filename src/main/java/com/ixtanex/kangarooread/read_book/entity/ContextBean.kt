package com.ixtanex.kangarooread.read_book.entity

/**
 * One section of a book's analysis: a title and rich-text content.
 */
class ContextBean {
    var id = 0
    var title = ""
    /**
     * All fields default to 0 or empty strings when absent.
     */
    var content = ""
}
