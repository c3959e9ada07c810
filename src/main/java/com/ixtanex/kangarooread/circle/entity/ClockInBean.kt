/*
 * Monthly clock-in summary with a month label, a member count and a list of item beans.
 */
package com.ixtanex.kangarooread.circle.entity

class ClockInBean {
  var monthDes = ""
  var clockInMemberCount = 0
  var infoItemVoList = mutableListOf<ClockInItemBean>()
}
