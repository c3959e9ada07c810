package com.ixtanex.kangarooread.tab_vip.entity

class TalkShowBean {
        /**
         * campId : 活动ID
         * coverImage : 当前课详情中的课程封面
         * avatar : 头像
         * title : 当前课程名称
         * time : 课程开始上课时间
         * showAppointmentBtn : 是否检测预约 true 检测预约 false 不检测预约
         * author : 作者
         * desc : 下一课简介
         */

        var campId: Int = 0
        /**
         * Fields default to empty values so bound views never receive null.
         */
        var coverImage: String = ""
        var avatar: String = ""
        var title: String = ""
        /**
         * The start time is a Long and defaults to 0 when none is given.
         */
        var time: Long = 0
        var showAppointmentBtn: Boolean = false
        var author: String = ""
        var desc: String = ""

}
