package com.ixtanex.kangarooread.utils.webview.entity

/**
 * appCheckCurrentVersion answer: the installed version name.
 */
class AppVersionBean {
    var version: String = ""
}
