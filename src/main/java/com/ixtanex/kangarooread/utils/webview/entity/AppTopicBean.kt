package com.ixtanex.kangarooread.utils.webview.entity

/**
 * appDiscussTopic argument: the topic to open.
 */
class AppTopicBean {
    var id: String = ""
}
