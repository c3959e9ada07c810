/*
 * Plain holder for one recommendation card, its title and its redirect target.
 */
package com.ixtanex.kangarooread.activate_card.entity

class PrefixRecommendBean{
    var id:Int = 0
    var cover:String = ""
    var title:String = ""
    var redirectUrl:String = ""
    var redirectType:String = ""//	跳转类型
}
