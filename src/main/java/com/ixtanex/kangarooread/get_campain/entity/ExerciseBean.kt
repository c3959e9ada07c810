/*
 * Describes one question with its ExerciseOptionBean options; type defaults to 1 and displayOrder
 * to 0.
 */
package com.ixtanex.kangarooread.get_campain.entity

import java.util.ArrayList

class ExerciseBean {
    var questionId = 0
    var right = false
    var title: String = ""
    var content: String = ""
    var explanation: String = ""
    var type = 1
    var optionList: List<ExerciseOptionBean>  = ArrayList()
    var displayOrder = 0
}
