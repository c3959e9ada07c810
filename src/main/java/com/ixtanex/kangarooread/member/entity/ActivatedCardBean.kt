/*
 * Holds one activated service card and formats the baby's age, stored in months, as a Chinese age
 * label.
 */
package com.ixtanex.kangarooread.member.entity

class ActivatedCardBean {
    var userServiceCardId = 0
    var babyAge = 0 //月份
    var babyName: String = ""
    var cardTitle: String = ""
    var serviceName: String = ""
    var leftCount = 0
    var expireTime: Long = 0
    var hasPaused = false
    var pauseEndTime: Long = 0

    /**
     * m holds whole years and y the leftover months: 14 gives 1岁2个月, 24 gives 2岁, 5 gives 5个月.
     */
    fun getBabyAgeString(): String {
        var age = babyAge / 12
        var m = age
        var y = babyAge
        if (age != 0){
            y = babyAge%12
        }
        var ageStr: String
        if (m == 0) {
            ageStr = "${y}个月"
        } else if (y == 0) {
            ageStr = "${m}岁"
        } else {
            ageStr = "${m}岁${y}个月"
        }
        return ageStr
    }
}
