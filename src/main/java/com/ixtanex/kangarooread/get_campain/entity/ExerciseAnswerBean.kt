/*
 * Holds the counts, ExerciseBean questions and display flags for one subCourseId and campId.
 */
package com.ixtanex.kangarooread.get_campain.entity

import java.util.ArrayList

class ExerciseAnswerBean {
    var correctCount = 0
    var incorrectCount = 0
    var subCourseId = 0
    var campId = 0
    var questionList: List<ExerciseBean> = ArrayList()
    var showSubmitAgain = false
    var showCorrectResult = false
}
