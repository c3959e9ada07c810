/*
 * Applicant record for an activity, with quantity, contact details, apply time and remark.
 */
package com.ixtanex.kangarooread.circle.entity

class ActivityUserBean {
  var quantity = 0
  var avatar = ""
  var phone = ""
  var applyTime = ""
  var remark = ""
  var userName = ""
}
