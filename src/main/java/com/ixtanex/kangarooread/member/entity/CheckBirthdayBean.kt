/*
 * Mutable birthday-check data: one integer id, four flags starting false, and six strings starting
 * empty.
 */
package com.ixtanex.kangarooread.member.entity

class CheckBirthdayBean {

    var userId = 0
    var needBirthday = false
    var needBirthdayGiftAddress = false
    var needArea = false
    var showBirthday = false
    var birthdayStr = ""
    var birthdayWebviewUrl = ""
    var editInfoWebviewUrl = ""
    var birthdayAddressWebviewUrl = ""
    var headerStr = ""
    var birthDay = ""
}
