/*
 * Mutable holder for one follow relation; updateTime is Long, the ids Int.
 */
package com.ixtanex.kangarooread.circle.entity

class FollowBean {
    var followAvatar = ""
    var followId = 0
    var followName = ""
    var followStatus = 0
    var managerDes = ""
    var updateTime: Long = 0
    var userId = 0
    var writerDes = ""
}
