/*
 * Holds one video's URL, title and cover URL, its size as text, and an Int duration.
 */
package com.ixtanex.kangarooread.get_campain.entity

class SubClassVideoBean {
    var duration = 0
    var videoUrl = ""
    var videoSize = ""
    var videoTitle = ""
    var videoCoverUrl = ""
}
