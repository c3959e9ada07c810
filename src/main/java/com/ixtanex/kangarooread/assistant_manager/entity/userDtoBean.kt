/*
 * Holds one user's profile as mutable properties with non-null defaults: each numeric field starts
 * at 0, tutor at false and every text field at an empty string, so an instance can be read before
 * anything is assigned.
 */
package com.ixtanex.kangarooread.assistant_manager.entity

class userDtoBean {
    /**
     * id, role and status are plain Int values with no range check, and nothing in this class
     * interprets them.
     */
    var id: Int = 0
    var role: Int = 0
    var status: Int = 0
    var tutor: Boolean = false
    var accountImg: String = ""
    var accountName: String = ""
    var avatar: String = ""
    var birthday: String = ""
    var city: String = ""
    var companyQrCode: String = ""
    var consumptionStatus: String = ""
    var country: String = ""
    var county: String = ""
    var createTime: String = ""
    var email: String = ""
    var hostManagerDes: String = ""
    var hostWriterDes: String = ""
    var hostWriterImg: String = ""
    var hostWriterTitle: String = ""
    var invitationCode: String = ""
    var nickname: String = ""
    var parentTag: String = ""
    var phone: String = ""
    var province: String = ""
    var push: String = ""
    var realName: String = ""
    var relatedSource: String = ""
    var sex: String = ""
    var source: String = ""
    var tags: String = ""
    var town: String = ""
    var updateTime: String = ""
    var wechatNickname: String = ""
    var wechatNo: String = ""
    var wechatQrCode: String = ""
    var zoneNo: String = ""
}
