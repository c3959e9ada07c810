/*
 * Holds one nested reply, including whom it answers, as a Serializable list row for a multi-type
 * adapter.
 */
package com.ixtanex.kangarooread.creator.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class PostReplyBean : MultiItemEntity, Serializable {
    var accountAvatar: String = ""
    var accountId : String = ""
    var accountNickname : String = ""
    var content : String = ""
    var createTime : String = "0"
    var id : Int = 0
    var myLiked : Boolean = false
    var postId : Int = 0
    var postReplyCount : Int = 0
    var postReplyId : Int = 0
    var postReplyLikeCount : Int = 0
    var replyAccountId : Int = 0
    var replyAccountNickname : String = ""
    var replyToId : Int = 0
    var replyType : String = ""
    var ownFlag : Boolean = false
    /**
     * Always 12, distinct from the 10 of CreatorReplyBean, so an adapter mixing both picks the
     * nested-reply layout.
     */
    override fun getItemType(): Int {
        return  12
    }
}
