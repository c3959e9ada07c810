/*
 * Pairs a fixed question type with an initially empty question list.
 */
package com.ixtanex.kangarooread.member.entity

class LocalQuestionBean(val questionTypeBean: QuestionTypeBean) {
    var list: MutableList<QuestionBean> = ArrayList()
}
