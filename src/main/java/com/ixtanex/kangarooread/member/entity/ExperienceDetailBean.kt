/*
 * Holds one experience-value change: its remark, time and signed amount.
 */
package com.ixtanex.kangarooread.member.entity

/**
 * 经验值明细；process 为增加（正）或减少（负）的经验
 */
class ExperienceDetailBean {
    var remark = ""
    var createTime = 0L
    var process = 0
}
