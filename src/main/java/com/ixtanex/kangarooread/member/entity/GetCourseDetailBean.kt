/*
 * Course member record whose two read-only properties turn the entrySta flag into display text and
 * a drawable resource.
 */
package com.ixtanex.kangarooread.member.entity

import com.ixtanex.kangarooread.R

class GetCourseDetailBean {
    var nickname = ""
    var role = 0
    var avatar = ""
    var chatName = ""
    var entrySta = false
    var phone = ""
    var userId = 0
    var leftCount:Float=0F
    var invitedCount=0
    /**
     * false gives the first string, true the second; it is recomputed on every read.
     */
    val enterStr: String
        get() {
            return if(!entrySta){
                "未入群"
            }else{
                "已入群"
            }
        }


    /**
     * Follows the same flag as enterStr, so the text and the background always match.
     */
    val enterBackgroundRes: Int
        get() {
            return if(!entrySta){
                R.drawable.bg_999_2dp
            }else{
                R.drawable.bg_ffd556_2dp
            }
        }

}
