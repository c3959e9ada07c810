/*
 * Holds a draft count and a list of message entries.
 */
package com.ixtanex.kangarooread.message.entity

class MessageHomeBean {

    /**
     * 草稿数量
     */
    var draftsNums: Int = 0
    var msgVoList: MutableList<MessageBean> = ArrayList()
}
