/*
 * Holds a QR code with its campaign, start and next-class times as Long values, and a remaining
 * class-change count.
 */
package com.ixtanex.kangarooread.get_campain.entity

class QrCodeBean {
    var type = 0
    var qrCode = ""
    var qrCodeUrl = ""
    var campaignId = 0
    var campaignTitle = ""
    var startCourseTime = 0L
    var leftChangeClassCount = 0
    /**
     * Starts true, so a bean that is never filled in reports that there is no class.
     */
    var haveNoClass = true
    var nextClassStartTime = 0L
}
