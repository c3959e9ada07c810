/*
 * Groups invited people under one month; count is stored, not computed.
 */
package com.ixtanex.kangarooread.member.entity

class InviteRecordBean {
    var monthDes = ""
    var count = 0
    var inviteInfoList: MutableList<InviteInfoBean> = ArrayList()
}
