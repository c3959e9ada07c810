/*
 * Carries a book's id, cover image and title for a history entry.
 */
package com.ixtanex.kangarooread.member.entity

class UserHistoryBookBean {
    var bookId = 0
    var coverPage = ""
    var title = ""

}
