/*
 * Holds upgrade result details: name, role, level, upgrade time, superior, picture and titles.
 */
package com.ixtanex.kangarooread.upgrade.entity

/**
 * 类描述：升级完成 bean
 */
class UpgradeFinishBean {
    var realName: String = ""
    var toRole = 0
    var level = 0
    var upgradeTime: Long = 0
    var superiorName: String = ""
    var levelStr: String = ""
    var picUrl: String = ""
    var no: Int = 0
    var superiorLevel: String = ""
    var userTitle: String = ""
    var teamTitle: String = ""
}
