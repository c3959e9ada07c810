/*
 * Mutable holder for one draft: title, text, image paths, audio and video lists, draft type,
 * related record id, update time and a local-cache flag.
 */
package com.ixtanex.kangarooread.drafts.entity

import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.home.entity.VideoBean

class DraftBean {
    var id: Int = 0
    var audioList: List<AudioBean> = ArrayList()
    var videoList: List<VideoBean> = ArrayList()
    var content: String = ""
    var imageList: List<String> = ArrayList()
    var title: String = ""
    var postDraftsType = 0 //草稿类型
    var recordId = 0 //关联对象id
    var updateTime:Long = 0
    var isLocalCache = false
}
