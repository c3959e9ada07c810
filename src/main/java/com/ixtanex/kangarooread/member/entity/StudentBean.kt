/*
 * Student record whose enterFlag drives both a status label and a background resource.
 */
package com.ixtanex.kangarooread.member.entity

import com.ixtanex.kangarooread.R

class StudentBean {
    var avatar: String = ""
    var chatName: String = ""
    var nickname: String = ""
    var des: String = ""
    var role: Int = 0
    var userId: Int = 0
    var enterFlag: Boolean = false
    var time: Long = 0L

    /**
     * Returns one of two fixed labels, the first when enterFlag is false.
     */
    fun getEnterStr(): String {
        return if (!enterFlag) "未入群" else "已入群"
    }

    /**
     * Custom getter, so the result follows later changes to enterFlag.
     */
    val enterBackgroundRes: Int get() {
        return if (!enterFlag) R.drawable.bg_999_2dp else R.drawable.bg_ffd556_2dp
    }
}
