/*
 * Mission list and image string list, both starting empty.
 */
package com.ixtanex.kangarooread.member.entity

class UpgradeDetailBean {
    var missionList = mutableListOf<MissionBean>()
    var imgList = mutableListOf<String>()

}
