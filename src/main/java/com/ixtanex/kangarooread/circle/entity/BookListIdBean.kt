/*
 * Wraps a single book list id, which defaults to zero.
 */
package com.ixtanex.kangarooread.circle.entity

class BookListIdBean {
  var bookListId = 0
}
