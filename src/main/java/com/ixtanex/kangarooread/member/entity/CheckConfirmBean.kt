/*
 * Mutable confirmation-check result: four flags defaulting to false plus a message string
 * defaulting to empty.
 */
package com.ixtanex.kangarooread.member.entity

class CheckConfirmBean {

    var needCourse: Boolean = false

    //true表示宝宝信息不完善
    var needBabyInfo: Boolean = false

    var isAppointmentBlock: Boolean = false

    //true表示进行下一流程，false不进行
    var nextStep: Boolean = false
    var message: String = ""
}
