/*
 * Plain mutable record; each property starts at zero or an empty string.
 */
package com.ixtanex.kangarooread.buy_card.entity

class SuperiorBean{
    var id: Int = 0
    var phone: String = ""
    var superiorLevel: String = ""
    var superiorName: String = ""
    var roleStr: String = ""
    var nickName:String = ""
}
