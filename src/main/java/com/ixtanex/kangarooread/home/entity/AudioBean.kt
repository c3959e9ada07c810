package com.ixtanex.kangarooread.home.entity

/**
 * A post's audio: url is remote or, in a local draft, a file path; duration in seconds.
 */
class AudioBean {
    /**
     * Defaults are 0 and an empty string, never null.
     */
    var duration: Int = 0
    var url: String = ""
}
