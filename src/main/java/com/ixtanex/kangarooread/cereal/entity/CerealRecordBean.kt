/*
 * Plain holder for one cereal record: amount, remark, time and operation type.
 */
package com.ixtanex.kangarooread.cereal.entity

class CerealRecordBean {
    /**粮食数量*/
    var amount: Float = 0F
    /**用途或缘由*/
    var remark: String = ""
    /**时间*/
    var time: String = ""
    /**操作类型*/
    var operation: Int = 0
}
