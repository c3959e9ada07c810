/*
 * Models one post as a multi-item adapter entry of view type 13. Every field has a non-null
 * default, so unset values read as empty, zero or false. Display getters cap images at three and
 * books at four, and myReplyBean packs author and option fields into a fresh reply object.
 */
package com.ixtanex.kangarooread.home.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ixtanex.kangarooread.creator.entity.CreatorReplyBean

class PostBean : MultiItemEntity {
    var id: Int = 0
    var content: String = ""
    var title: String = ""
    var time: String = ""
    var userId: Int = 0
    var accountId: Int = 0
    var userRole: Int = 0
    var accountAvatar: String = ""
    var accountNickname: String = ""
    var type: Int = 2
    var imageList: MutableList<String> = mutableListOf()
    val maxImageListCount = 3
    /**
     * Recomputed on each read from imageList: five images give the first three, fewer give all of
     * them, and the result is a separate list.
     */
    val maxImageList get() = imageList.take(maxImageListCount)
    var replyList: MutableList<CreatorReplyBean> = mutableListOf()

    var followStatus : Int = 0
    var addFlag: Boolean = false
    var expand: Boolean = false
    val maxBookListCount = 4
    var topic: TopicBean = TopicBean()
    var topicOptionSequence : Int = 1
    var topicOptionContent: String = ""
    var topicOptionTag: String = ""
    var circleId: Int = 0
    var circleTopicId: Int = 0
    var circleRole: Int = 0
    /**
     * Nullable, unlike the other flags, so an unset value stays distinct from false.
     */
    var circleShowAll: Boolean? = null
    var circleTop: Boolean = false
    var circleTopicTop: Boolean = false
    var host: Boolean = false
    var role: Int = 0
    var replyCount: Int = 0
    var likeCount: Int = 0
    var topicReplyId: Int = 0
    var myLiked: Boolean = false
    var ownPost: Boolean = false
    var circleRule: Boolean = false
    var excellent: Boolean = false
    var goodHomework: Boolean = false
    var status: Int = 1
    var postReplyLikeCount: Int = 0
    var avatarPendant: String = ""
    var bookList: MutableList<BookBean> = mutableListOf()
    var subClassTitle: String = ""
    var babyAgeStr: String = ""
    //视频集合
    var videoList: MutableList<VideoBean> = mutableListOf()
    var audioList: MutableList<AudioBean> = mutableListOf()
    //分享出去的图片
    var shareImage: String = ""
    var writerDes: String = ""
    var circleTitle: String = ""
    //训练营
    var campTitle: String = ""
    var campPic: String = ""
    var managerDes: String = ""
    //话题名称
    var topicName: String = ""
    var achievementDes: String = ""
    //社群身份描述
    var circleRoleTitle: String = ""
    var author: String = ""
    var authorTitle: String = ""
    var gddPostVo: GddBean = GddBean()

    /**
     * Reads goodHomework, not the excellent field.
     */
    val isExcellent: Boolean get() {
        return goodHomework
    }

    /**
     * Constant for every post, so the adapter routes all PostBean items to the same layout.
     */
    override fun getItemType(): Int = 13


    /**
     * Capped the same way as maxImageList: six books yield the first four.
     */
    fun getMaxBookList() : List<BookBean>{
        return bookList.take(maxBookListCount)
    }

    /**
     * Builds a new MyReplyBean on each access, so setting fields on the result leaves this post
     * unchanged.
     */
    val myReplyBean: MyReplyBean get() {
        val replyBean = MyReplyBean()
        replyBean.accountAvatar = accountAvatar
        replyBean.accountNickname = accountNickname
        replyBean.content = content
        replyBean.topicOptionContent = topicOptionContent
        replyBean.topicOptionSequence = topicOptionSequence
        return replyBean
    }

}
