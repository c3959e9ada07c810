/*
 * Holds the camp notice: whether to show it and its text.
 */
package com.ixtanex.kangarooread.upgrade.entity

/**
 * 类描述：是否有开营 bean
 */
class HasCampBean {

    var showMsg = false
    var content: String = ""
}
