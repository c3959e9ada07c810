/*
 * Pairs a questionId with the chosen option ids as Ints.
 */
package com.ixtanex.kangarooread.get_campain.entity

class ExerciseSubmitBean(var questionId: Int, var optionList: List<Int>)
