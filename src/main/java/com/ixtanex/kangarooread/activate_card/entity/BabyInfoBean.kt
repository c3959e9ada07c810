/*
 * Serializable holder for a baby's profile; its tag list starts empty and its age range starts as
 * "0-2".
 */
package com.ixtanex.kangarooread.activate_card.entity

import java.io.Serializable

class BabyInfoBean : Serializable{
    var id:Int = 0
    var sex:Int = 0
    var birthday:String = ""
    var name:String = ""
    var tagArr:MutableList<String> = mutableListOf()  //标签
    var babyRange:String = "0-2"  //宝宝年龄范围
    var babyAgeStr:String = ""  //宝宝年龄字符串
}
