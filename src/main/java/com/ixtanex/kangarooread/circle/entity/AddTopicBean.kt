/*
 * Circle id, name and description used for adding a topic to a circle.
 */
package com.ixtanex.kangarooread.circle.entity

class AddTopicBean {
  var circleId = 0
  var name = ""
  var description = ""
}
