package com.ixtanex.kangarooread.tab_vip.entity

/**
 * The audioPost and videoPost flags are separate fields, and both default to false.
 */
class VipAccompanyPostBean {
    /**
     * id : 记录ID
     * title : 标题
     * recorder : 记录人
     * recorderAvatar : 记录人头像
     * audioPost : 是否音频
     * videoPost : 是否视频
     * image : 图片
     * type : 类型
     */

    var id: Int=0
    var title: String=""
    var recorder: String=""
    var recorderAvatar: String=""
    var audioPost: Boolean=false
    var videoPost: Boolean=false
    var image: String=""
    var type:Int=0
}
