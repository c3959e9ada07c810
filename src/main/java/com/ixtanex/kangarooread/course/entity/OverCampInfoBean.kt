package com.ixtanex.kangarooread.course.entity

class OverCampInfoBean {
    var certificateUrl = ""

    var imgUrl = ""

    var upgradeFootprintImage = ""

    /**
     * Splits on commas: "a,b" gives [a, b]. An empty string gives a one-item list holding "".
     */
    fun getUpgradeFootprintImageList():MutableList<String>{
        return upgradeFootprintImage.split(",").toMutableList()
    }


    fun getCertificateUrlList():MutableList<String>{

        return certificateUrl.split(",").toMutableList()
    }


}
