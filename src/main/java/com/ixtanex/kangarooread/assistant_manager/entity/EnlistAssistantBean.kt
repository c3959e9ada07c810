/*
 * Mutable record of one recruitment entry. Its read-only properties are recomputed on every
 * access: display lines built from its EnlistRuleBean, and two drawable ids chosen by status.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

import com.ixtanex.kangarooread.R

class EnlistAssistantBean {
    var campaignId = 0
    var className = ""
    var enrollId = 0
    var enlistRule = EnlistRuleBean()
    var addStudentTimeStr = ""
    var role = 0
    var roleName = ""
    var studentNum = 0
    var studyTimeStr = ""
    var status: Int = 0
    /**
     * Builds a new list on each read, adding one line per slot 1 to 4 in order, only where roleN
     * is nonzero, with roleNumN shown before roleN. For example, role2 = 3 and roleNum2 = 1 gives
     * one line with 1 then 3, and all zeros give an empty list.
     */
    val enlistRuleList: List<String> get() = run {
        val enlistRuleList: MutableList<String> = mutableListOf()
        if (enlistRule.role1 != 0) {
            enlistRuleList.add("实习助教：已招募${enlistRule.roleNum1}人/共${enlistRule.role1}人")
        }
        if (enlistRule.role2 != 0) {
            enlistRuleList.add("助教：已招募${enlistRule.roleNum2}人/共${enlistRule.role2}人")
        }
        if (enlistRule.role3 != 0) {
            enlistRuleList.add("实习班主任：已招募${enlistRule.roleNum3}人/共${enlistRule.role3}人")
        }
        if (enlistRule.role4 != 0) {
            enlistRuleList.add("班主任：已招募${enlistRule.roleNum4}人/共${enlistRule.role4}人")
        }
        enlistRuleList
    }
    /**
     * A status of -1 picks the yellow icon and -5 the blue one; any other value falls to the
     * default.
     */
    val iconImage: Int
        get() = when (status) {
            -1 -> R.mipmap.ic_enlist_icon_yellow
            -5 -> R.mipmap.ic_enlist_icon_blue
            else -> R.mipmap.ic_enlist_icon
        }
    val circleIconImage: Int
        get() = when (status) {
            -1 -> R.mipmap.ic_enlist_bottom_icon_yellow
            -5 -> R.mipmap.ic_enlist_bottom_icon_blue
            else -> R.mipmap.ic_enlist_bottom_icon
        }
}
