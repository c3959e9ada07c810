package com.ixtanex.kangarooread.utils.webview.entity

/**
 * appShowDialog argument; gravity 1 centres the content, any other value starts it at the left.
 */
class AppShowDialogBean {
    var title: String = ""
    var content: String = ""
    var showCancelBtn: Boolean = true
    var okBtnText: String = "确认"
    var cancelBtnText: String = "取消"
    var gravity: Int = 1
}
