package com.ixtanex.kangarooread.utils.webview.entity

/**
 * jsShowShareWechat answer: whether the page wants the share button.
 */
class AppShowShareWechatBean {
    var visibility: Boolean = false
}
