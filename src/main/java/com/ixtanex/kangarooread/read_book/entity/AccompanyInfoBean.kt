/*
 * Plain holder of baby name, role, permission and invite flags and counts, each defaulting to
 * empty, false or zero.
 */
package com.ixtanex.kangarooread.read_book.entity

class AccompanyInfoBean {
    var babyName: String = ""
    var haveAuthority: Boolean = false
    var invited: Boolean = false
    var preferListCount: Int = 0
    var readBookCount: Int = 0
    var relativesCount: Int = 0
    var roleIcon: String = ""
    var roleStr: String = ""
}
