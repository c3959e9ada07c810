/*
 * Collects an invitation page: award points, a refund amount, invited people as InvitationBean
 * entries, and the rule texts.
 */
package com.ixtanex.kangarooread.get_campain.entity

class InvitationDetailBean {

    var awardPoint = 0
    var refundMoney = 0f
    var invitationList: List<InvitationBean> = ArrayList()
    var ruleContentList: List<String> = ArrayList()
    var ruleContentMax = ""
    var ruleContentMin = ""
    var awardPointTitle = ""
    var awardPointDesc = ""
}
