/*
 * Holds a homework title and text, a notified flag and a userDtoBean list.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

class UnCommitHomeworkBean {
    var titleStr = ""
    var isNotificated = false
    var homeworkStr = ""
    var userDtoList: List<userDtoBean> = arrayListOf()
}
