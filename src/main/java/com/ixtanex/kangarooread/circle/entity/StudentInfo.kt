/*
 * Holds one student's enrollment record and derives a status image from the numeric status code.
 */
package com.ixtanex.kangarooread.circle.entity

import com.ixtanex.kangarooread.R

class StudentInfo {

    var assistantRemark: String = ""

    var avator: String = ""

    var hasScored = 0

    var id = 0

    var needCommitData = false

    var phone: String = ""

    var role = 0

    var startCampTime: Long = 0

    var status: Int = 0 //0你还没有提交报名数据
                        //1审核通过
                        //5报名审核中
                        //6审核不通过

    var userId: Int = 0

    var userName: String = ""

    var assistantName: String = ""

    var entranceLetterImage: String = ""

    var showAssistantWishes = false

    var assistantWishes: String = ""

    var showEntranceLetter = false

    var shouldEntranceLetterShowName = false

    var realName: String = ""

    /**
     * Picks a mipmap for codes 0, 5 and 6; code 1 and any unlisted value, such as 3, fall through
     * to the pass image.
     */
    val statusImage: Int get() {
        return when (status) {
            0 -> R.mipmap.ic_exam_data_uncommit
            5 -> R.mipmap.ic_exam_data_cheking
            6 -> R.mipmap.ic_exam_data_reject
            else -> R.mipmap.ic_exam_data_pass
        }
    }
}
