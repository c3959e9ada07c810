/*
 * Holds an application status, null until set, and the button label.
 */
package com.ixtanex.kangarooread.upgrade.entity

/**
 * 类描述：用户认证申请信息 bean
 */
class UserApplyBean {
    var status: Int? = null
    var btnContent: String = ""
}
