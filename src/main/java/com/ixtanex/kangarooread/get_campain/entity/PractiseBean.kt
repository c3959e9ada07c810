/*
 * Holds one questionnaire's id, whether it is finished, and its questions as strings.
 */
package com.ixtanex.kangarooread.get_campain.entity

class PractiseBean {

    var questionaireId: Int = 0
    var hasFinished: Boolean = false
    var questionList: List<String> = ArrayList()
}
