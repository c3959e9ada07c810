/*
 * Holds a flag and a mutable list of assistant application records.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

class AllAssistantBean {
    var showAllAssistant: Boolean = false
    var assistantList: MutableList<AssistantApplyBean> = arrayListOf()
}
