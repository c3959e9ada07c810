/*
 * Each invoke returns a new BookGuessLikeAdapter built with no arguments, so callers never share
 * an instance.
 */
package com.ixtanex.kangarooread.read_book.activity

import com.ixtanex.kangarooread.read_book.adapter.BookGuessLikeAdapter

object BookDetailV3ActivityGuessLikeAdapterProvider : Function0<BookGuessLikeAdapter> {
    override operator fun invoke(): BookGuessLikeAdapter {
                return BookGuessLikeAdapter()
            }
}
