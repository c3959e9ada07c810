package com.ixtanex.kangarooread.utils.webview.entity

/**
 * appNavigate argument: a redirect type with its params and channel, as IntentHelper.jumpRedirectUrl
 * takes them.
 */
class AppNavigateBean {
    var id: Int = 0
    var params: String = ""
    var source: String = ""
}
