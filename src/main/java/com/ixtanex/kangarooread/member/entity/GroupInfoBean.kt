/*
 * Bundles five GroupItemBean counters plus an equalType string; each item starts as its own new
 * instance, never null.
 */
package com.ixtanex.kangarooread.member.entity

class GroupInfoBean {
    var campaignOrderItem = GroupItemBean()
    var branchItem = GroupItemBean()
    var userItem = GroupItemBean()
    var equalType=""
    var managerItem = GroupItemBean()
    var equalItem = GroupItemBean()

}
