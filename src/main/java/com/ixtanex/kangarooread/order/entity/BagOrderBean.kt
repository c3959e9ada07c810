/*
 * A bag order's id, sequence number and baby name.
 */
package com.ixtanex.kangarooread.order.entity

/**
 * desc:订单
 */
class BagOrderBean {
    var babyName: String = ""
    var id = 0
    var sequence = 0
}
