/*
 * Holds one user post entry for a list adapter that shows several item types; getItemType returns
 * type, so the adapter picks a layout for each entry. The derived getters compute display values
 * again on every read: isUserSelf compares the logged-in user's id with authorId, likeStr joins
 * likeList, and iconStr falls back to a bundled image when moodUrl is empty.
 */
package com.ixtanex.kangarooread.member.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.home.entity.VideoBean

class UserPostBean : MultiItemEntity {
    var readCount: Int = 0
    var accompanyDuration: Int = 0
    var authorId: Int = 0
    var createTime: Long = 0L
    var id: Int = 0
    var moodUrl: String = ""
    /**
     * Defaults to 1, the same value as TYPE_GDD_READ_RECORD.
     */
    var type: Int = 1
    var title: String = ""
    var content: String = ""
    var imageList = mutableListOf<String>()
    var likeList = mutableListOf<String>()
    var authorIdentity: String = ""
    var replyName: String = ""
    var replyContent: String = ""
    var videoList = mutableListOf<VideoBean>()
    var audioList = mutableListOf<AudioBean>()

    val isUserSelf: Boolean
        get() = BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user_2.id == authorId

    //点过赞的人
    val likeStr: String
        get() {
            var nameStr = ""
            for (name in likeList) {
                var nameTmp = name
                // Names are compared by value, so a duplicate of the last name also gets no comma,
                // e.g. ["A","B","A"] yields "AB,A".
                if (name != likeList[likeList.size - 1]) {
                    nameTmp += ","
                }

                nameStr += nameTmp
            }

            return nameStr
        }
    val iconStr: String
        get() {
            if (moodUrl.isNotEmpty()) {
                return moodUrl
            } else {
                // With no moodUrl, the default icon differs for the viewer's own posts and for
                // other users' posts.
                if (isUserSelf) {
                    return "res://com.ixtanex.kangarooread/${R.mipmap.ic_mood_default_self}"
                } else {
                    return "res://com.ixtanex.kangarooread/${R.mipmap.ic_mood_default_other}"
                }
            }

        }

    override fun getItemType(): Int = type

    /**
     * Item type codes 1 to 7, matched against type.
     */
    companion object {

        val TYPE_GDD_READ_RECORD = 1    //壹加亲子阅读记录
        val TYPE_GDD_RECORD_COMPLETE = 2    //GDD录音己完成
        val TYPE_CLOCK_IN_RECORD = 3    //每日一打卡记录
        val TYPE_CLOCK_IN_TIMER = 4    //每日一打卡计时
        val TYPE_BAG_RECORDS = 5    //一起读绘本包
        val TYPE_POSTS = 6    //发布的帖子
        val TYPE_UNKOWN = 7    //未知
    }
}
