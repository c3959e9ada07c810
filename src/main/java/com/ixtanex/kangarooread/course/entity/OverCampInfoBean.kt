package com.ixtanex.kangarooread.course.entity

/**
 * Holds comma-joined URL strings and exposes each as a list.
 */
class OverCampInfoBean {
    var certificateUrl = ""

    var imgUrl = ""

    var upgradeFootprintImage = ""

    /**
     * A new list is built on every read; for example, "a.png,b.png" splits into two entries.
     */
    val upgradeFootprintImageList: MutableList<String> get() {
        return upgradeFootprintImage.split(",").toMutableList()
    }


    val certificateUrlList: MutableList<String> get() {

        return certificateUrl.split(",").toMutableList()
    }


}
