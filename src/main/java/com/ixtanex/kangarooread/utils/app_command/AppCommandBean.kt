/*
 * Mutable data holder for share details received from a calling app, with every field starting at
 * zero or an empty string.
 */
package com.ixtanex.kangarooread.utils.app_command

/**
 * Info:APP调用端分享数据Bean
 */
class AppCommandBean {
    var courseType = 0
    var id = 0
    var shareId = 0
    var fromType = ""
    var shareAvatar = ""
    var shareNickName = ""
    var title = ""
    var image = ""
}
