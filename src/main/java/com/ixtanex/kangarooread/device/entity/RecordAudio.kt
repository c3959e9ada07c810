/*
 * Holds the data for one recordable book page, together with its audio lists.
 */
package com.ixtanex.kangarooread.device.entity

class RecordAudio {
    var bookId = 0
    var duration = 0
    var extraText: String? = null
    var image: String? = null
    var pageId = 0
    var pageText: String? = null
    var pagination = 0
    var physicalIndex = 0
    var physicalState = 0
    var thumbnail: String? = null
    var type: String? = null
    var audioList: MutableList<String> = ArrayList()
    var salesTitle = ""
    var storyAudioUrl: List<String> = ArrayList()
    var interactiveAudioUrl: List<String> = ArrayList()
    var content: List<String> = ArrayList()
    /**
     * True once audioList has at least one entry. It is the only mutable list here.
     */
    fun isRecorded(): Boolean = audioList.isNotEmpty()
}
