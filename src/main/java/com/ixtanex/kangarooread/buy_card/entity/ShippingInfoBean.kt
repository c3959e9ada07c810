/*
 * Shipment tracking result: tracking entries, error message, company names, tracking number,
 * expected time as a Long, and an integer status.
 */
package com.ixtanex.kangarooread.buy_card.entity

class ShippingInfoBean {
    var data: MutableList<ShippingDataBean> = mutableListOf()
    var errorMsg: String = ""
    var expressCompanyName: String = ""
    var expressComName: String = ""
    var expressNo: String = ""
    var preExpressTime: Long = 0
    var status: Int = 0
}
