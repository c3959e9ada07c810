/*
 * Mutable holder for a course banner's display data; fields start empty, zero or false, so none
 * holds null.
 */
package com.ixtanex.kangarooread.course.entity

class CourseBannerBean {
    var id = 0//课程ID

    var name = ""//课程名称

    var description = ""//课程描述
    var img = ""//课程banner

    var campNum = 0

    var content = ""

    var courseType = 0

    var hasLearn = false

    var redirectType = 0

    var desc = ""

    var authorId = 0

    var author = ""
    var authorDesc = ""
    var authorImg = ""
}
