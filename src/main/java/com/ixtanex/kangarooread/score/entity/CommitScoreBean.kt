/*
 * Holds one id and score with content, book ids and tag ids.
 */
package com.ixtanex.kangarooread.score.entity

class CommitScoreBean {
    var id = 0
    var score = 0
    var content = ""
    var bookList: MutableList<Int> = ArrayList()
    var tagIds: MutableList<Int> = ArrayList()
}
