/*
 * Holds one recommended search entry: its title, description, click count and redirect target.
 */
package com.ixtanex.kangarooread.search.entity

class RecommendSearchBean {
    var click:Int = 0
    var desc:String = ""
    var id:Int = 0
    var redirectType:Int = 0 //跳转类型
    var redirectUrl:String = ""
    var title:String = ""
    var type:Int = 0
}
