/*
 * One feed entry on a user's home page, shown by a multi-type list adapter. The raw type picks the
 * row layout through getItemType. The other fields carry what each layout needs: post text and
 * images, topic, books, videos, audio, and the like counts. yearStr and showYear let a list label
 * entries by year.
 */
package com.ixtanex.kangarooread.member.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.home.entity.TopicBean
import com.ixtanex.kangarooread.home.entity.VideoBean
import com.ixtanex.kangarooread.utils.date.DateUtils

class UserHomeBean : MultiItemEntity {
    /**
     * Each raw type 1 to 6 maps to the constant with the same value. Zero, the default, and any
     * unknown type also map to TYPE_BABY_BORN. For example, type 0 and type 9 both render with the
     * layout for 6, so a new server type needs a new branch here.
     */
    override fun getItemType(): Int {
        return when (type) {
            1 -> {
                TYPE_POST
            }
            2 -> {
                TYPE_TOPIC
            }
            3 -> {
                TYPE_BAG_ACTION
            }
            4 -> {
                TYPE_CLOCK_IN
            }
            5 -> {
                TYPE_START_SUB
            }
            6 -> {
                TYPE_BABY_BORN
            }
            else -> {
                TYPE_BABY_BORN
            }
        }
    }

    /**
     * Formats createTime with the pattern "yyyy" through DateUtils. It is worked out again on each
     * read, so it follows later changes to createTime.
     */
    val yearStr: String get() {
        return DateUtils.getDate2String(createTime, "yyyy")
    }
    var accountId:Int = 0
    var accountNickname:String = ""
    var accountAvatar:String = ""
    var achievementDes:String = ""
    var avatarPendant:String = ""
    var circleId = 0
    var id = 0
    var likeCount = 0
    var replyCount = 0
    var content:String = ""
    var role = 0
    var showYear = false
    var time:String = ""
    var title:String = ""
    var type = 0
    var circleTitle:String = ""
    var attendCount = 0
    var imageList:MutableList<String> = ArrayList()
    var myLiked = false

    var bookList: MutableList<UserHistoryBookBean> = ArrayList()
    var topic = TopicBean()
    var showBottom = true
    var videoList:MutableList<VideoBean> = ArrayList()
    var audioList: MutableList<AudioBean> = ArrayList()
    var createTime:Long = 0

    /**
     * These values are the keys that list adapters register layouts under, and getItemType returns
     * one of them.
     */
    companion object {
        val TYPE_POST = 1
        val TYPE_TOPIC = 2
        val TYPE_BAG_ACTION = 3
        val TYPE_CLOCK_IN = 4
        val TYPE_START_SUB = 5
        val TYPE_BABY_BORN = 6
    }

}
