/*
 * Circle host with role, photo, name, and separate writer and manager descriptions.
 */
package com.ixtanex.kangarooread.circle.entity

class CircleHostBean {
  var id = 0
  var userId = 0
  var circleId = 0
  var title = ""
  var role = 0
  var headPhoto = ""
  var userName = ""
  var writerDes = ""
  var managerDes = ""
}
