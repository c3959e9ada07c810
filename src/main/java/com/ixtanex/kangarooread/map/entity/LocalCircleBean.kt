/*
 * Holds a local circle's counts, applied flag and display text and image.
 */
package com.ixtanex.kangarooread.map.entity

class LocalCircleBean{
    var id : Int = 0
    var postCount : Int = 0
    var enrollCount : Int = 0
    var isApplied : Boolean = false
    var desc : String = ""
    var image : String = ""
    var title : String = ""
}
