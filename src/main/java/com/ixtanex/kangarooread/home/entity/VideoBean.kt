/*
 * Mutable holder for a video's duration, cover URL and playback URL.
 */
package com.ixtanex.kangarooread.home.entity

class VideoBean {
    var duration: Int = 0
    var coverUrl: String = ""
    var url: String = ""
}
