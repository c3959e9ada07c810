/*
 * Holds a baby's reading plan: profile, age range, suggestions, tags and experience entries.
 */
package com.ixtanex.kangarooread.experience.entity

class PlanBean {


    //推荐库
    var babyAge = 0//月
    var babyAgeStr = ""
    var babyName = ""//小宝宝的名字
    var expCardId = 0
    var experienceList = ""//和experienceVoList格式一样不用dir
    var experienceVoList:List<ExperienceBean> = ArrayList()//这个字段和实际格式不用，json比较不标准,转成实体类使用
    var id = 0
    var maxAge = 0
    var minAge = 0

    var sex = 1//男生2
    var suggestion = ""
    var tagIds = "" //可能为空 ”“-》java.lang.NumberFormatException
    /**
     * These lists are not derived from suggestion or tagIds within this class.
     */
    var suggestionList:MutableList<String> = ArrayList()
    var tagList:MutableList<String> = ArrayList()
}
