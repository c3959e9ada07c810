/*
 * Holds one timeline entry and, through the MultiItemEntity interface, tells a multi-type list
 * adapter which item layout to use. getItemType maps the raw timelineType onto the companion
 * constants and splits text posts by whether images are attached.
 */
package com.ixtanex.kangarooread.read_book.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.home.entity.VideoBean

class DailyAccompanyPostBean : MultiItemEntity {
    var id: Int = 0

    var duration: Int = 0
    var recorder: String = ""
    var title: String = ""
    var content: String = ""
    var imageList: MutableList<String> = ArrayList()
    var videoList: MutableList<VideoBean> = ArrayList()
    var audioList: MutableList<AudioBean> = ArrayList()
    var timelineType: Int = 0
    var avatar = ""
    var thumbnailImageUrl = ""

    companion object {
        val TYPE_ACCOMPANY = 1
        val TYPE_POST_TEXT = 2
        val TYPE_POST_AUDIO = 3
        val TYPE_POST_VIDEO = 4
        val TYPE_POST_IMAGE = 5
        val TYPE_RECORD_GDD = 6
        val TYPE_READ_GDD = 7
    }

    override fun getItemType(): Int {
        return when (timelineType) {
            1 -> TYPE_ACCOMPANY
            // A type-2 post with any image becomes TYPE_POST_IMAGE (5), so every constant from 5
            // on is one higher than its source: timelineType 5 yields 6, 6 yields 7, and unknown
            // values fall back to TYPE_ACCOMPANY.
            2 -> if (imageList.isEmpty()) TYPE_POST_TEXT else TYPE_POST_IMAGE
            3 -> TYPE_POST_AUDIO
            4 -> TYPE_POST_VIDEO
            5 -> TYPE_RECORD_GDD
            6 -> TYPE_READ_GDD
            else -> TYPE_ACCOMPANY
        }
    }
}
