package com.ixtanex.kangarooread.course.entity

import com.ixtanex.kangarooread.utils.date.DateUtils

/**
 * Holds class registration results and tells whether the next class has started.
 */
class RegisterResultBean {
    var nextClassTime = ""
    var classInfoId = 0//班级id
    var courseId = 0//课程id
    var submitStatus = 0//提交状态
    var submitDeadline = ""//提交截止时间

    fun classHasStarted(): Boolean {
        // Turns nextClassTime into a timestamp with the given date pattern; a result at or before
        // the current time counts as started.
        val timeMillis = DateUtils.date2TimeStamp(
            nextClassTime,
            "yyyy\u5e74MM\u6708dd\u65e5"
        )
        return timeMillis <= System.currentTimeMillis()
    }
}
