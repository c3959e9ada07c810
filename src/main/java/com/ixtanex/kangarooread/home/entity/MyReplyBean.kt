/*
 * One reply from the user's reply list, pairing the author, the text and the like state with the
 * topic option it answers.
 */
package com.ixtanex.kangarooread.home.entity

/**
 * 我的回复data里的数据
 */
class MyReplyBean {
    var accountAvatar: String = ""
    var accountId: Int = 0
    var accountNickname: String = ""
    var content: String = ""
    var likeCount: Int = 0
    var myLiked: Boolean = false
    var time: String = ""
    var topicOptionContent: String = ""
    /**
     * This starts at 1, unlike the other numeric fields, which start at 0.
     */
    var topicOptionSequence: Int = 1
    var topicOptionTag: String = ""
    var topicReplyId: Int = 0
}
