package com.ixtanex.kangarooread.utils.webview.entity

/**
 * appTakeLesson argument: the course to open.
 */
class AppCourseBean {
    var id: Int = 0
}
