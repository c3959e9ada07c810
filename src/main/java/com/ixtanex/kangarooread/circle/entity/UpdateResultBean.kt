/*
 * Mutable result holder; all four fields default to zero, false or empty.
 */
package com.ixtanex.kangarooread.circle.entity

class UpdateResultBean {
    var circleId:Int = 0
    var status:Boolean = false
    var reason:String = ""
    var url:String = ""
}
