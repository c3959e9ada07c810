/*
 * Plain holder for one notification: its text and images, plus forced, read and expired flags.
 */
package com.ixtanex.kangarooread.member.entity

class NotificationBean {

    var id:Int = 0
    var createTime:Long = 0
    var type:Int = 0
    var title = ""
    var content = ""
    var images:MutableList<String> = mutableListOf()
    var forced:Boolean = false
    var hasRead:Boolean = false
    var expired:Boolean = false

}
