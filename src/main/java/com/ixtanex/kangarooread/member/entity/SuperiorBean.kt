/*
 * Superior's name, phone, level text and QR code string, a mutable string list and an accompanist
 * flag.
 */
package com.ixtanex.kangarooread.member.entity

class SuperiorBean {
    var superiorName = ""
    var superiorPhone = ""
    var superiorLevelStr = ""
    var superiorQrCode: String = ""
    var addQrCodeContent = mutableListOf<String>()
    var accompanist: Boolean = false
}
