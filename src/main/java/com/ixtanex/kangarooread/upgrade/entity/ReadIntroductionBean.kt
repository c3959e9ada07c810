/*
 * Holds rights images, fee id, amount, level, description, standards flag and referrer contact
 * details.
 */
package com.ixtanex.kangarooread.upgrade.entity

/**
 * 类描述：荐读权益说明 bean
 */
class ReadIntroductionBean {

    var rightsImgList: MutableList<String> = arrayListOf()
    var annualFeeId = 0
    var amount = 0f
    var level = 0
    var des: String = ""
    var standards = false
    var realName: String = ""
    var phone: String = ""
    var referUserId = 0
}
