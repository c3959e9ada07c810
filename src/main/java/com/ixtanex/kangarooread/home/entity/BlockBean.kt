package com.ixtanex.kangarooread.home.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 首页精品课程,书籍,热门话题和后台配置的直播课等课程
 * 类型为5-8 为后台配置
 */
class BlockBean : MultiItemEntity {

    /**
     * The source and type pair maps to one of eight view types, so every block lands in exactly
     * one layout. With source 1, type 2 gives 2; any other source with type 2 gives 6.
     */
    override fun getItemType(): Int {
        // 长短读类型不同
        return if (source == 1) {
            when (type) {
                TYPE_COURSE_SHORT -> TYPE_COURSE_SHORT
                TYPE_BOOK_SHORT -> TYPE_BOOK_SHORT
                TYPE_LIVE_SHORT -> TYPE_LIVE_SHORT
                else -> TYPE_TOPIC_SHORT
            }
        } else {
            // Any source other than 1, including the default 0, takes the long branch.
            when (type) {
                TYPE_COURSE_SHORT -> TYPE_COURSE_LONG
                TYPE_BOOK_SHORT -> TYPE_BOOK_LONG
                TYPE_LIVE_SHORT -> TYPE_LIVE_LONG
                else -> TYPE_TOPIC_LONG
            }
        }
    }

    var id: Int = 0 //板块id
    var type: Int = 0//：1：推荐课程 2:专辑图书 3:直播活动 5：直播课 6：章节 7：（热点）专题 8场景专题
    var source: Int = 0 // 1 短  2 长
    var title: String = "" //主标题
    var coverImg: String = "" // premCourseImg & premBookImg	 封面图/课程图片
    var backgroundImg: String = ""
    var appImg: String = "" //app图标
    var mpTopicDto: TopicBean = TopicBean()//热门 & 系列话题
    var subTitle: String = "" // 摘要
    var status = 0 // 状态 1发布 0草稿
    var displayOrder = 0 // 排序值①
    var listSize: Int = 0//显示数量
    var context: String = "0" // 关联内容
    var redirectType = 0//跳转类型
    var redirectSource = ""//跳转链接
    var redirectUrl: String = ""
    var position = 0
    var updateTime: String = ""
    var createTime: String = ""
    var role = 0
    var name: String = ""

    /**
     * These values double as both the incoming type codes (1 to 3) and the returned view types, so
     * changing one shifts the layout mapping.
     */
    companion object {
        val TYPE_COURSE_SHORT = 1           // 短读课程
        val TYPE_BOOK_SHORT = 2             // 短读书籍
        val TYPE_LIVE_SHORT = 3             // 短读直播
        val TYPE_TOPIC_SHORT = 4            // 短读话题
        val TYPE_COURSE_LONG = 5            // 长读课程
        val TYPE_BOOK_LONG = 6              // 长读书籍
        val TYPE_LIVE_LONG = 7              // 长活动
        val TYPE_TOPIC_LONG = 8             // 长读话题
    }


}
