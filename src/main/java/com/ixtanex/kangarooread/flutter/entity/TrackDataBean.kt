/*
 * Holds an id and a book list id, the latter zero unless given.
 */
package com.ixtanex.kangarooread.flutter.entity

class TrackDataBean {
    var id = 0
    var bookListId = 0

    constructor(id: Int) : this(id, 0)

    constructor(id: Int, bookListId: Int) {
        this.id = id
        this.bookListId = bookListId
    }
}
