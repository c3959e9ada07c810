/*
 * Describes one sub-class in a stage, with learning, exam, purchase and homework flags, and is
 * Serializable so that StageBean can carry it. The exam-kind properties compare type with fixed
 * codes and are recomputed on each read.
 */
package com.ixtanex.kangarooread.get_campain.entity

import java.io.Serializable

class SubClassBean : Serializable {
    var id: Int = 0
    var status: Int = 0
    var type: Int = 0
    var title: String = ""
    var durationText: String = ""
    var audioUrl: String = ""
    /**
     * duration and startTime are strings that default to "0", so a caller must parse them before
     * any numeric comparison.
     */
    var duration: String = "0"
    var startTime: String = "0"
    var examTimeStr: String = ""
    /**
     * 是否已上过的课程
     */
    var hasLearn: Boolean = false
    var lastLearn: Boolean = false
    var showInList: Boolean = false
    var examStatus: Int = 0
    var buyStatus: Int = 0
    var haveExercise: Boolean = false
    var hasHomework: Boolean = false

    var context: String = ""

    var publishResultTime = 0L

    val isMakeUpOralExam: Boolean get() {
        return type == 14
    }

    val isMakeUpWrittenExam: Boolean get() {
        return type == 15
    }

    /**
     * The mock codes are not in the same order as the exam codes above: the oral mock is 17 and
     * the written mock is 16.
     */
    val isMakeUpOralMockExam: Boolean get() {
        return type == 17
    }

    val isMakeUpWrittenMockExam: Boolean get() {
        return type == 16
    }

}
