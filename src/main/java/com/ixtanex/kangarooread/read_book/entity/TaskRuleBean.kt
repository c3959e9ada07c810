/*
 * Holds a task's rule details, such as page URLs, slogan, text, role entries, award rules and
 * pictures; its list fields start as empty ArrayLists, not null.
 */
package com.ixtanex.kangarooread.read_book.entity

/**
 * 任务详情说明
 */
class TaskRuleBean {
    var url = ""
    var missionStartUrl = ""
    var missionCompleteUrl = ""
    var slogan = ""
    var goodHomeworkCount = 0
    var allowUse = false
    var showSearch = false
    var content: List<String> = ArrayList()
    var roleStrList: List<FamilyIdentifyBean> = ArrayList()
    var awardRule: List<String> = ArrayList()
    var title = ""
    var points = 0
    var picList: List<String> = ArrayList()
    var back_img = ""
    var tip = ""
    var html = ""
}
