/*
 * Holds the audio and video details of one sub-class; the title property is private, and setTitle
 * writes its argument into audioTitle instead.
 */
package com.ixtanex.kangarooread.get_campain.entity

class SubClassAudioBean {
    var id: Int = 0
    var type: Int = 0
    var audioUrl: String = ""
    /**
     * Kept as text with a default of "0", so callers must parse it before doing arithmetic.
     */
    var duration: String = "0"
    var audioTitle: String = ""
    private var title: String = ""
    var content: String = ""
    var audioSubtitle: String = ""
    var videoUrl: String = ""
    var videoCoverPicture: String = ""

    // The title is stored as the audio title
    fun setTitle(title: String) {
        this.audioTitle = title
    }
}
