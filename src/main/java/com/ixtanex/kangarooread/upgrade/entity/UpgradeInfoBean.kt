/*
 * Holds the upgrade state fetched from the server; status 7 means certification is complete.
 */
package com.ixtanex.kangarooread.upgrade.entity

/**
 * 类描述：升级信息 bean
 */
class UpgradeInfoBean {
    var status = 0
    var toRole: String = ""
    var questionNumber = 0
    var haveCertification = false
    var step = 0
}
