package com.ixtanex.kangarooread.utils.webview.entity

/**
 * appImagePreview (src), appImagePreviewList (list from index) and appDownloadImages (list)
 * argument.
 */
class AppImagePreviewBean {
    var src: String = ""
    var list: List<String> = ArrayList()
    var index: Int = 0
}
