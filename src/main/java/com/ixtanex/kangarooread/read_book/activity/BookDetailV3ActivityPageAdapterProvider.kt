/*
 * Each invoke builds a page adapter over a new, empty mutable list, ready for later data.
 */
package com.ixtanex.kangarooread.read_book.activity

object BookDetailV3ActivityPageAdapterProvider : Function0<BookDetailV3ActivityPageAdapter> {
    override operator fun invoke(): BookDetailV3ActivityPageAdapter {
                return BookDetailV3ActivityPageAdapter(mutableListOf())
            }
}
