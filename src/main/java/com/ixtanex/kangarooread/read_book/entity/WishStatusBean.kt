package com.ixtanex.kangarooread.read_book.entity

/**
 * 想看的书状态bean
 * unAppointmentStatus：Int//操作类型 0 书籍不在列表删除返回 1 前端自己处理 2 置灰
 * appointmentedList: List<ReadBookBean> //已经 置灰的预约信息 ，自己存起来 当做placeholder 替换显示
 * content: String//提示文案
 */
class WishStatusBean {
    var status = 0

    /**
     * 0 removes the book from the list, 1 leaves handling to the client, 2 greys it out.
     */
    var unAppointmentStatus = 0

    var content = ""
    var bagNum = 0
    var appointmentedList: List<ReadBookBean> = ArrayList()
}
