/*
 * Holds one class's name, time text, start flag, ids and study status text.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

class StudentStudyBean {
    var className = ""
    var classTimeStr = ""
    var hasStart = false
    var subCourseId = 0
    var classType = 0
    var studyStatusStr = ""
}
