package com.ixtanex.kangarooread.member.entity

/**
 * A protocol page: protocol is the page address of a config record; url and type come with a
 * signing link (type 1 a web page, otherwise a PDF).
 */
class ProtocolBean {
    var protocol = ""
    var url = ""
    /**
     * Only 1 means a web page; 0 and every other value mean a PDF.
     */
    var type = 0
}
