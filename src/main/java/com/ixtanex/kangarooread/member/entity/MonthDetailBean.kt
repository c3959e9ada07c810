/*
 * One month's points summary with award and points item lists, plus a show flag that starts true.
 */
package com.ixtanex.kangarooread.member.entity

class MonthDetailBean {
    var monthDes = ""
    var income = 0
    var expend = 0
    var withdraw = 0
    var awardInfoItemVoList: MutableList<InfoBean> = ArrayList()
    var mpPointsInfoItemList: MutableList<InfoBean> = ArrayList()

    ///自定义字段
    var show = true;
}
