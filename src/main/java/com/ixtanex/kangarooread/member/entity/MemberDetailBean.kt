/*
 * Holds one member's profile, inviter, book bag counts, TeamInfo order lists and baby info;
 * isNewService is recomputed from serviceId on every read.
 */
package com.ixtanex.kangarooread.member.entity

import com.ixtanex.kangarooread.activate_card.entity.BabyInfoBean

class MemberDetailBean {
    var userId = 0//用户ID
    var nickname = ""
    var mobile = ""
    var avatar = ""//用户头像
    var invitorUserId = 0//邀请人userId
    var invitorNickname = ""//邀请人昵称
    var availableDeadline = ""
    var activeStatus = ""
    var bagOrderList: MutableList<TeamInfo> = ArrayList()
    var memberOrderVoList: MutableList<TeamInfo> = ArrayList()
    var serviceId = 0
    var borrowBagCount = 0 //可借书包数
    var returnBagCount = 0 //归还书包数
    var babyInfo = BabyInfoBean()
    var leftBagCount = ""


    /**
     * 是否为新版会员服务（serviceId 为 10 或 11）
     */
    val isNewService: Boolean get() {

        // For example, serviceId 10 or 11 yields true, while the default 0 or 12 yields false.
        return serviceId == 10 || serviceId == 11
    }
}
