package com.ixtanex.kangarooread.member.entity

/**
 * A member of a circle; role 1 is the circle owner. title is the circle's name.
 */
class UserCircleBean {
    var userId = 0
    var userName = ""
    var headPhoto = ""
    /**
     * title names the circle, not the member.
     */
    var title = ""
    var role = 0
    var managerDes = ""
    var writerDes = ""
}
