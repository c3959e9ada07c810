/*
 * Mutable holder for device binding state, month counters, display text, a button flag and label,
 * rule lines and a redirect target, all defaulting to empty values.
 */
package com.ixtanex.kangarooread.member.entity

class DeviceStatusBean {
    var bindDevice = false
    var type = 0
    var deviceMaxMonth = 0
    var deviceCurrentMonth = 0
    var returnStatus = 0
    var redirectUrl=""
    var coverImage=""
    var title=""
    var description=""
    var deviceStatus = 0
    var showBtn = false
    var btnLabel=""
    var rules:MutableList<String> = mutableListOf()
    var expressNo=""
    var redirectType = 0

}
