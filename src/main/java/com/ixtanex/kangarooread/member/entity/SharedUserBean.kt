/*
 * User summary whose nickname defaults to a non-empty placeholder, not "".
 */
package com.ixtanex.kangarooread.member.entity

class SharedUserBean {
    var nickname: String = "虚位以待"
    var roleStr: String = ""
    var id: Int = 0
    var avatar: String = ""


}
