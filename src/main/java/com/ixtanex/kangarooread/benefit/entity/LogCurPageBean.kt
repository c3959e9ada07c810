/*
 * One benefit claim record: ids of the benefit and user, its source and type codes, and the title,
 * icon, status and timestamps shown for that record.
 */
package com.ixtanex.kangarooread.benefit.entity

class LogCurPageBean {
    /**
     * 权益id
     */
    var benefitId: Int = 0
    /**
     * 主键
     */
    var id: Int = 0
    /**
     * 权益来源
     */
    var source: Int = 0
    /**
     * 权益类目
     */
    var type: Int = 0
    /**
     * userId
     */
    var userId: Int = 0
    /**
     * 创建时间
     */
    var createTime: String = ""
    /**
     * 权益领取图标
     */
    var pic: String = ""
    /**
     * 权益领取状态
     */
    var status: String = ""
    /**
     * 权益
     */
    var title: String = ""
    var updateTime: String = ""
}
