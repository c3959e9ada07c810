/*
 * Mutable holder joining a mood's description and icon with posted content, images and status.
 */
package com.ixtanex.kangarooread.circle.entity

class MoodDetailBean {
    var desc = ""
    var moodId = 0
    var moodUrl = ""
    var content = ""
    var id = 0
    var imageUrls: List<String> = ArrayList()
    var relationId = 0
    var status = 0
    var type = 0
    var userId = 0
}
