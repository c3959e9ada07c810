/*
 * Groups a book id, advice text and its CommitScoreBean entries.
 */
package com.ixtanex.kangarooread.score.entity

class CommitBookListBean {
    var advice = ""
    var bookId = 0
    var scoreList: List<CommitScoreBean> = ArrayList()
}
