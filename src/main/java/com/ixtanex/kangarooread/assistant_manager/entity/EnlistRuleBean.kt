/*
 * Holds four role values and four matching roleNum counts, read in pairs by enlistRuleList.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

class EnlistRuleBean {
    var role1 = 0
    var role2 = 0
    var role3 = 0
    var role4 = 0
    var roleNum1 = 0
    var roleNum2 = 0
    var roleNum3 = 0
    var roleNum4 = 0
}
