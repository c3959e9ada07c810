package com.ixtanex.kangarooread.score.entity

/**
 * One user's rating of a book; selfLike and likeCount are toggled locally after a like.
 */
class ScoreCommentBean {
    var id = 0
    var avatar = ""
    var nickname = ""
    var babyAgeStr = ""
    var score = 0f
    var content = ""
    var createTime = 0L
    /**
     * Changed by one locally along with selfLike, without a reload.
     */
    var likeCount = 0
    var selfLike = false
}
