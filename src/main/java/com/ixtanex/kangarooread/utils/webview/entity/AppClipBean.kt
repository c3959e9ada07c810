package com.ixtanex.kangarooread.utils.webview.entity

/**
 * appSetClipboardData argument: the text to copy.
 */
class AppClipBean {
    var text: String = ""
}
