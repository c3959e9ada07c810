package com.ixtanex.kangarooread.assistant_manager.entity

/**
 * A course an assistant can apply for; selected is toggled locally in the list.
 */
class ApplyCourseBean {
    var courseId = 0
    var title = ""
    /**
     * Local UI state only; every course starts unselected.
     */
    var selected = false
}
