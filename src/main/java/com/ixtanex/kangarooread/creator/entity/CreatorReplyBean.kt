/*
 * Holds one top-level reply with its author, text, images, like state and nested replies, as a
 * Serializable list row for a multi-type adapter.
 */
package com.ixtanex.kangarooread.creator.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class CreatorReplyBean: MultiItemEntity, Serializable {
    var accountAvatar: String = ""
    var accountId: Int = 0
    var accountNickname: String = ""
    var avatarPendant: String = ""
    var content: String = ""
    var id: Int = 0
    var imageList: List<String> = mutableListOf()
    var myLiked : Boolean = false
    var postId: Int = 0
    var postReplyCount : Int = 0
    var postReplyLikeCount : Int = 0
    var time: String = ""
    var postReplyVos : MutableList<PostReplyBean> = mutableListOf()
    var showMore : Boolean = false
    var ownFlag : Boolean = false
    var circleTitle :String = ""
    var circleRole : Int = 0
    var hasAddHtml = false


    /**
     * The constant 10 differs from the 12 that nested PostReplyBean rows report, so one adapter
     * can lay out both.
     */
    override fun getItemType(): Int {
        return  10
    }
}
