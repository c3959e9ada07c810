/*
 * Ids of the return, bag and damage orders linked to one record; each defaults to 0.
 */
package com.ixtanex.kangarooread.order.entity

/**
 * desc: 相关id列表bean
 */
class IdBean {
    var returnOrderId = 0
    var bagOrderId = 0
    var damageOrderId = 0
}
