/*
 * Wraps a list of TransferBean entries. count adds up every entry's quantity on each read, so
 * quantities 2 and 3 give 5.
 */
package com.ixtanex.kangarooread.buy_card.entity

class RealTransferBean(val transferBeanList: MutableList<TransferBean>) {
    val count: Int
        get() {
            var i = 0
            for (transferBean in transferBeanList) {
                i += transferBean.quantity
            }
            return i
        }
}
