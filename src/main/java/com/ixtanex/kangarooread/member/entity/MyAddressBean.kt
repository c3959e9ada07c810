/*
 * Mutable holder for one saved address with region parts and contact details; defaultFlag is an
 * int marker rather than a Boolean, while unServerArea is a Boolean.
 */
package com.ixtanex.kangarooread.member.entity

class MyAddressBean {
    var name = ""
    var phone = ""
    var zone = ""
    var province = ""
    var city = ""
    var area = ""
    var address = ""
    var zoneNo = ""
    var country = ""
    var county = ""
    var id = 0
    var status = 0
    var updateTime: Long = 0
    var defaultFlag = 0//0:不是默认，1：默认
    var unServerArea: Boolean = false
    var postalCode: String = ""

}
