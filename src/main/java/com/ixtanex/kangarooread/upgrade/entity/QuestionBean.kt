/*
 * Holds one quiz question with its answer options, numbering, end flag and type.
 */
package com.ixtanex.kangarooread.upgrade.entity

/**
 * 类描述：答题题目
 */
class QuestionBean {
    var title: String = ""
    var id = 0
    var result: MutableList<AnswerBean> = arrayListOf()
    var no = 0
    var questionNumber = 0
    var over = false
    var type = 1
}
