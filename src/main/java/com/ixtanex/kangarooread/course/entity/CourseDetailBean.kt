/*
 * Groups course detail with its audio items, a nested ContextBean and a slide URL list; these
 * start empty but non-null, so readers need no null checks.
 */
package com.ixtanex.kangarooread.course.entity

class CourseDetailBean {
    var audioList = mutableListOf<AudioBean>()
    var context = ContextBean()
    var description = ""//课程描述
    var name = ""//课程名称
    var number = 0
    var statusText = ""
    var startTime: Long = 0
    var slideUrlList = mutableListOf<String>()
    var id: Int = 0//课程ID
    var status: Int = 0//课程状态
    var studyStatus: Int = 0
    var type: Int = 0//课程类型
    var like = false
    var likeNumber = 0
    var hasEvaluated = false
}
