package com.ixtanex.kangarooread.utils.webview.entity

/**
 * appTakeNotes argument: where the post comes from.
 */
class AppPostBean {
    var postSource: Int = 0
}
