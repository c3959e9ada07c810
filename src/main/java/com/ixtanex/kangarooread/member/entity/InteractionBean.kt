/*
 * Plain data holder for one interaction entry, fields defaulting empty.
 */
package com.ixtanex.kangarooread.member.entity

class InteractionBean {
    var id = 0
    var nickname = ""
    var title = ""
    var des = ""
    var time = ""
    var avatar = ""

    ///1:点赞
    var type = ""
}
