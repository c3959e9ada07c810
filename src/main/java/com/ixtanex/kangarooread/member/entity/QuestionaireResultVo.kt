/*
 * Mutable questionnaire result holding profile text, gift and course flags, county and city
 * counts, and result blocks. Every field starts with a non-null default.
 */
package com.ixtanex.kangarooread.member.entity

class QuestionaireResultVo {
    var nickname: String = ""
    var city: String = ""
    var roleDes: String = ""
    var showCourse: Boolean = false
    var giftType: Int = 0
    var giftRelatedId: Int = 0
    var countyCount: Int = 0
    var cityCount: Int = 0
    var haveGift: Boolean = false
    var questionaireResultBlockVoList: MutableList<AppQuestionaireResultBlockVo> = mutableListOf()
}
