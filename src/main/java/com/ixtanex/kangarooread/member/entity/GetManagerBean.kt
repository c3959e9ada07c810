/*
 * Holds one manageable camp activity and picks the background for its status badge from the status
 * number.
 */
package com.ixtanex.kangarooread.member.entity

import com.ixtanex.kangarooread.R

/**
 * 可管理的营地活动；status 1 为进行中
 */
class GetManagerBean {
    var campaignId = 0
    var title = ""
    var startTime = 0L
    var endTime = 0L
    var status = 0
    var statusStr = ""
    var count = 0 //参与人数

    /**
     * Status 1 gets bg_status_info; every other status, 0 included, gets bg_like_list.
     */
    val statusBackgroundRes: Int
        get() = if (status == 1) R.drawable.bg_status_info else R.drawable.bg_like_list
}
