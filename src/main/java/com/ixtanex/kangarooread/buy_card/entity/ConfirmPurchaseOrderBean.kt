/*
 * Order confirmation data whose money fields are kept as strings. Each "real" accessor formats one
 * of them for display: it parses the field to a Double, turns it back into text with
 * AppUtil.doubleToString, then passes that text through AppUtil.subZeroAndDot.
 */
package com.ixtanex.kangarooread.buy_card.entity

import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil

class ConfirmPurchaseOrderBean {
    var amount: String = ""
    var bagOrderId: Int = 0
    var bookList: MutableList<ReadBookBean> = mutableListOf()
    var buyerRemark: String = ""
    var contactName: String = ""
    var contactPhone: String = ""
    var couponAmount: String = ""
    var discountAmount: String = ""
    var payAmount: String = ""
    var sellerRemark: String = ""
    var source: String = ""
    var status: String = ""
    var userCouponId: String = ""
    var userId: Int = 0

    val realPayAmount: String get() {
        val doubleToString: String = AppUtil.doubleToString(payAmount.toDouble())
        return AppUtil.subZeroAndDot(doubleToString)
    }

    fun getRealDiscountAmount(): String {
        val doubleToString: String = AppUtil.doubleToString(discountAmount.toDouble())
        return AppUtil.subZeroAndDot(doubleToString)
    }

    fun getRealAmount(): String {
        val doubleToString: String = AppUtil.doubleToString(amount.toDouble())
        return AppUtil.subZeroAndDot(doubleToString)
    }
}
