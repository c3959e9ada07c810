/*
 * Describes one course stage and its sub-classes; it is Serializable so it can be written out
 * together with its SubClassBean list, which is also Serializable.
 */
package com.ixtanex.kangarooread.get_campain.entity

import java.io.Serializable

class StageBean : Serializable {
    var isSelected: Boolean = false

    var status : Int = 0

    var title: String = ""

    var estimatedTime: String = ""

    var subCourseList: List<SubClassBean> = ArrayList()
    var recentCourse: Boolean = false


}
