/*
 * Holds one bag order: its identifiers and status, the books it carries, delivery and return
 * addresses, timestamps, overdue and damage details, and many boolean flags naming the buttons and
 * panels to show. Every field is a mutable var with a non-null default. An instance that is never
 * filled in therefore reads as zero, false, an empty string or an empty list. Callers never meet a
 * null.
 */
package com.ixtanex.kangarooread.buy_card.entity

import com.ixtanex.kangarooread.read_book.entity.ReadBookBean

class BagOrderInfoBean {
    var id: Int = 0
    var status: Int = 0
    var statusStr: String = ""
    var orderCode: String = ""
    var userServiceCardId: Int = 0
    var sequence: Int = 0
    /**
     * Starts as a fresh empty ArrayList, so callers can iterate it before any books are assigned.
     */
    var bookVos: List<ReadBookBean> = ArrayList()
    var labelColor: String = ""
    var tip: String = ""
    var logisticsSync: Boolean = false
    var borrowing: Boolean = false
    var haveReplayForDamage: Boolean = false
    var showReOrderBtn: Boolean = false
    var showReturnAward: Boolean = false
    var showUseGuide: Boolean = false
    var showSelfReturnBtn: Boolean = false
    var showCancelReturnButton: Boolean = false
    /**
     * These time fields are Long values that start at 0 until a value is set.
     */
    var preExpressTime: Long = 0
    var completeTime: Long = 0
    var confirmTime: Long = 0
    var overdueTime: Long = 0
    var overdueOrderId: Int = 0
    var overdueDays: Int = 0
    var country: String = ""
    var province: String = ""
    var city: String = ""
    var county: String = ""
    var address: String = ""
    var contactName: String = ""
    var contactPhone: String = ""
    /**
     * These four flags start at false, so no button is shown unless the data sets it.
     */
    var cancelConfirmBtnShow: Boolean = false
    var returnBtnShow: Boolean = false
    var buyBtnShow: Boolean = false
    var confirmBtnShow: Boolean = false
    var damageBtnShow: Boolean = false
    var dealCheckResult: Boolean = false
    var addDamageReportTime: Long = 0L
    var damageId: Int = 0
    var damageReportId: Int = 0//可用于查看已提交的报告
    var showReadTogether: Boolean = false
    var showHistoryPanel: Boolean = false
    var showRecExpressPanel: Boolean = false
    var showRecAddressPanel: Boolean = false//收货地址
    var showReturnExpressPanel: Boolean = false//快递单号
    var showReturnAddressPanel: Boolean = false//归还收货地址
    /**
     * Return details are held as plain strings rather than typed date or contact fields.
     */
    var showReturnTime: String = ""
    var showReturnUser: String = ""
    var showReturnPhone: String = ""
    var showReturnAddress: String = ""
    var logisticNo: String = ""
}
