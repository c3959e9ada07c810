package com.ixtanex.kangarooread.member.entity

/**
 * 学习进度的一条记录；type 2 且 postId 不为 0 时可查看督学点评
 */
class CourseRateBean {
    var time = 0L
    var des = ""
    var type = 0
    /**
     * postId 0 means there is no review to open, even for type 2.
     */
    var postId = 0
}
