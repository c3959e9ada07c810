package com.ixtanex.kangarooread.utils.webview.entity

/**
 * A page's share content: a mini program card (title, thumb, path) or images with text for
 * the moments feed.
 */
class AppShareWechatBean {
    var title: String = ""
    var thumb: String = ""
    var path: String = ""
    var text: String = ""
    var imgList: List<String> = ArrayList()
}
