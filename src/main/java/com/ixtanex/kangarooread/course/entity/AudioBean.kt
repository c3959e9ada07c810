/*
 * Serializable audio item. setDescription and setAudioSubtitle write into audioTitle and content,
 * so the private description and audioSubtitle fields keep their empty defaults.
 */
package com.ixtanex.kangarooread.course.entity

import java.io.Serializable

class AudioBean : Serializable {
    var audioTitle = ""

    var content = ""

    /**音频时长/毫秒 */
    var duration = 0L

    /**音频时长文案 */
    var durationText = ""
    var durationStr = ""

    var thumbnail = ""
    var audioUrl = ""
    var title = ""
    var id: Int = 0
    private var audioSubtitle = ""
    private var description = ""

    // 描述写入 audioTitle
    fun setDescription(description: String) {
        audioTitle = description
    }

    // 副标题写入 content
    fun setAudioSubtitle(audioSubtitle: String) {
        content = audioSubtitle
    }

}
