/*
 * Holds one answer option: its id, text and whether it is correct.
 */
package com.ixtanex.kangarooread.upgrade.entity

/**
 * 类描述：答案选项
 */
class AnswerBean {
    var id = 0
    var correct = false
    var desc: String = ""
}
