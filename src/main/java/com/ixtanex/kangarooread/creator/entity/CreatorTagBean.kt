package com.ixtanex.kangarooread.creator.entity

/**
 * A creator feature tag; isSelected is toggled locally. id -999 marks the local "其他" entry.
 */
class CreatorTagBean {
    /**
     * Defaults to 0. -999 is reserved for the local 其他 entry.
     */
    var id = 0
    var name = ""
    var isSelected = false
}
