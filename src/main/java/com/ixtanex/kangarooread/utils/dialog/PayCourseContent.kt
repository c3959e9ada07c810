/*
 * Serializable bundle of two integer ids, an amount string and a flag; these default to 0, empty
 * and false.
 */
package com.ixtanex.kangarooread.utils.dialog

import java.io.Serializable

class PayCourseContent : Serializable {
    var collegeRegisterItemId: Int = 0
    var classId: Int = 0
    var amount: String = ""
    var needCommitData: Boolean = false
}
