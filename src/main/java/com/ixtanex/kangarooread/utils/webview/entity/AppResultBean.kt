package com.ixtanex.kangarooread.utils.webview.entity

/**
 * JS bridge answer of a native action: "ok", "fail", "cancel", or the chosen payment type.
 */
class AppResultBean(var result: String = "")
