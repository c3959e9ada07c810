/*
 * Circle record with owner, cover, enroll price, coordinates, province, display order and status,
 * plus reason and rejectReason strings that default to empty.
 */
package com.ixtanex.kangarooread.circle.entity

class CircleBean {
  var status = 0
  var id = 0
  var userId = 0
  var title = ""
  var coverPic = ""
  var description = ""
  var city = ""
  var nickName = ""
  var phone = ""
  var enrollPrice = 0f
  var latitude = 0.0
  var longitude = 0.0
  var displayOrder = 0
  var province = ""
  var circleId = 0
  var content = ""

  var reason = ""
  var rejectReason = ""
}
