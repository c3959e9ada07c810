package com.ixtanex.kangarooread.creator.entity

import java.io.Serializable

/**
 * Every field has an empty or zero default, so readers never see null.
 */
class CreateWritePostVo : Serializable {
    var content = ""//	string
    var createTime = ""//	string(date-time)
    var curCode = ""//	string 推荐文版本
    var desc = ""//	string 动态标题
    var id = 0//	integer(int32) 动态id
    var imageUrls = ""//	string
    var likeCount = 0//	integer(int32) 点赞量
    var myLiked = false//	boolean 当前是否点赞
    var priority = 0//	integer 权重值
    /**
     * publicTime is a Long, unlike the string createTime and updateTime.
     */
    var publicTime = 0L//	integer 发布时间
    var pv = 0//	integer(int32) 浏览量
    var replyCount = 0//	integer(int32) 评论量
    var status = 0//	integer 动态状态
    var title = ""//	string
    var updateTime = ""//	string(date-time)
    var userAvator = ""//	string
    var userId = 0//	integer(int32) 动态用户id
    var userShowName = ""//	string 作者名称
    var videoUrl = ""    //视频url
    var videoCoverUrl = ""//视频封面url
}
