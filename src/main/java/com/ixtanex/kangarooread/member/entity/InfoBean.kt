package com.ixtanex.kangarooread.member.entity

/**
 * The status comment lists 1 and 2; statusDes carries the text for the failed case.
 */
class InfoBean {
    var status = 0//状态 1：成功 2：提现失败
    var content = ""
    var points = ""
    var time = ""
    var amount = ""

    ///提现失败描述
    var statusDes=""
}
