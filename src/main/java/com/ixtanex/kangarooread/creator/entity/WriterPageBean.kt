/*
 * Holds one post entry with text, media links, tags, topic and author data, and reports which of
 * three row layouts a multi-type adapter should use.
 */
package com.ixtanex.kangarooread.creator.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ixtanex.kangarooread.home.entity.TagBean
import com.ixtanex.kangarooread.home.entity.TopicBean

class WriterPageBean : MultiItemEntity {
    var content : String = ""
    var createTime : String = ""
    var curCode : String = ""
    var desc : String = ""
    var haveVideo : Boolean = false
    var id : Int = 0
    var imageUrls : String = ""
    var likeCount : Int = 0
    /**
     * Starts as a fresh TopicBean, so getItemType can read its topicId without a null check.
     */
    var mpTopicVo = TopicBean()
    var tagVoList = mutableListOf<TagBean>()
    var tagList = mutableListOf<TagBean>()
    var myLiked : Boolean = false
    var postId : Int = 0
    var priority : Int = 0
    var pv : Int = 0
    var status : String = ""
    var title : String = ""
    var updateTime : String = ""
    var userAvator : String = ""
    var userId : Int = 0
    var userShowName : String = ""
    var userTitle : String = ""
    var videoCoverUrl : String = ""
    var imageUrl : String = ""
    var videoUrl : String = ""

    companion object{
        val TYPE_ARTICLE = 1
        val TYPE_VIDEO = 2

        val TYPE_TOPIC = 3
    }

    /**
     * Checks run in order: a non-empty videoUrl wins even when a topic is set, then a nonzero
     * topicId gives TYPE_TOPIC, and all else, imageUrl-only posts included, is TYPE_ARTICLE.
     */
    override fun getItemType(): Int {
        if(videoUrl.isNotEmpty()){
            return TYPE_VIDEO
        } else if (mpTopicVo.topicId != 0){
            return TYPE_TOPIC
        } else{
            return TYPE_ARTICLE
        }
    }
}
