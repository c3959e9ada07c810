/*
 * Mutable record pairing a camp name and course id with a role name and status.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

class AssistantRoleBean {
    var campName = ""
    var courseId = 0
    var roleName = ""
    var status = 0
}
