/*
 * Carries only the source string of a baby update.
 */
package com.ixtanex.kangarooread.experience.entity

class UpdateBabyBean {

    var source = ""//1 个人中心提醒 2查看方案提醒

}
