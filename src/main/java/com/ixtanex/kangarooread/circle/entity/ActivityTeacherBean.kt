/*
 * Teacher entry for an activity, with a selection flag and a tag list.
 */
package com.ixtanex.kangarooread.circle.entity

class ActivityTeacherBean {
  var isSelected = false

  var userId = 0
  var avatar = ""
  var name = ""
  var teacherTag = mutableListOf<String>()
}
