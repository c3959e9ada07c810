/*
 * Content item for a multi-item list, where the type code and search mode decide its view type
 * through getItemType.
 */
package com.ixtanex.kangarooread.get_campain.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

class CourseBean: MultiItemEntity {
    var id: Int = 0
    var avatar: String = ""
    var content: String = ""
    var coverPic: String = ""
    var duration: Int = 20
    var hasStarted: Boolean = false
    var type: Int = 0
    var redirectType: Int = 0
    var redirectUrlParams: String = ""
    var isPlaying: Boolean = false
    var isSearchMode: Boolean = false
    var context: String = ""
    var showAudioText: Boolean = false;

    /**
     * Search mode overrides the stored type: type 3 with isSearchMode true yields -1, and with
     * isSearchMode false it yields 3.
     */
    override fun getItemType(): Int {
        return if (isSearchMode) TYPE_SEARCH else type
    }

    companion object {
        val TYPE_SEARCH = -1
        val TYPE_TEXT = 1
        val TYPE_IMAGE = 2
        val TYPE_AUDIO = 3
        val TYPE_VIDEO = 4
        val TYPE_LINK  = 5
    }
}
