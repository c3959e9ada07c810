/*
 * Question record whose displayOrder is held as a String, not a number.
 */
package com.ixtanex.kangarooread.member.entity

class QuestionBean {
    var id = 0
    var type = 0//1编辑框类型 2列表类型
    var title = ""
    var content = ""
    var image = ""//问题图片
    var displayOrder = ""
}
