package com.ixtanex.kangarooread.map.entity

/**
 * A tag shown on a story corner card.
 */
class StoryCornerTagBean {
    /**
     * Defaults are 0 and an empty name.
     */
    var id: Int = 0
    var name: String = ""
}
