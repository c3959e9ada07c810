/*
 * Plain mutable data holder for one message entry; numeric fields default to 0 and text fields to
 * empty strings, so an unset value never reads as null.
 */
package com.ixtanex.kangarooread.message.entity

class MessageBean {
    /**
     * 创建时间
     */
    var createTime: Long = 0
    var detailType: Int = 0
    /**
     * 小红点数量
     */
    var msgNum: Int = 0
    var replyId: Int = 0
    /**
     * 种类
     */
    var type: Int = 0
    /**
     * 封面图
     */
    var coverPic: String = ""
    /**
     * 副标题
     */
    var subTitle: String = ""
    /**
     * 标题
     */
    var title: String = ""
    /**
     * 名字
     */
    var name: String = ""
    /**
     * 头像
     */
    var pic: String = ""
    /**
     * 内容
     */
    var content: String = ""
}
