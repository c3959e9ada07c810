/*
 * Mutable record of an assistant's profile fields and student count, plus two separate
 * AssistantRoleBean lists that both start empty.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

class AssistantHomePageInfo {
    var assistantRole = 0
    var studentNum = 0
    var assistantDesc = ""
    var assistantName = ""
    var assistantPic = ""
    var roleName = ""
    var assistantWechatPic = ""
    var assistantRoleVoList: List<AssistantRoleBean> = arrayListOf()
    var assistantRoleProcessVoList: List<AssistantRoleBean> = arrayListOf()
}
