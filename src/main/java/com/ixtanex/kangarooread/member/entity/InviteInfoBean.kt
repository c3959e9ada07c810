/*
 * Data for one invited person; hasSubscribe starts out false.
 */
package com.ixtanex.kangarooread.member.entity

class InviteInfoBean {
    var hasSubscribe = false//是否关注
    var avatar = ""
    var name = ""
    var inviteTime = ""
}
