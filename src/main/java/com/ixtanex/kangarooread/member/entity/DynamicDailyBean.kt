/*
 * Groups DynamicBean entries under one day string; the list starts empty and mutable.
 */
package com.ixtanex.kangarooread.member.entity

class DynamicDailyBean {
    var day=""
    var dynamicVoList:MutableList<DynamicBean> = mutableListOf()
}
