/*
 * Holds one invited person's id, avatar, name and creation time, with the time kept as text.
 */
package com.ixtanex.kangarooread.get_campain.entity

class InvitationBean {
    var id: Int = 0
    var avatar: String = ""
    var createTime: String = ""
    var name: String = ""
}
