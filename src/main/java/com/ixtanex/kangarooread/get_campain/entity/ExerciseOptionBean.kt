/*
 * One answer option with separate right, correct and selected flags plus showLaber text.
 */
package com.ixtanex.kangarooread.get_campain.entity

class ExerciseOptionBean {
    var optionId = 0
    var right = false
    var correct = false
    var displayOrder = 0
    var content: String = ""
    var selected = false
    var showLaber: String = ""
}
