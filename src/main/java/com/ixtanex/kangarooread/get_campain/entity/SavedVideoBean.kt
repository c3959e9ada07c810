/*
 * Records a video URL, its duration and its sub-class id; either build it empty and set fields, or
 * pass all three to the second constructor.
 */
package com.ixtanex.kangarooread.get_campain.entity

class SavedVideoBean {
    var url: String = ""
    var duration: Int = 0
    var subClassId: Int = 0

    constructor()

    constructor(url: String, duration: Int, subClassId: Int) {
        this.url = url
        this.duration = duration
        this.subClassId = subClassId
    }

}
