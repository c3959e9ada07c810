/*
 * Pick-up contact name, phone, address and time, all strings defaulting to empty.
 */
package com.ixtanex.kangarooread.order.entity

class PickUpInfoBean {
    var name = ""
    var phone = ""
    var address = ""
    var time = ""
}
