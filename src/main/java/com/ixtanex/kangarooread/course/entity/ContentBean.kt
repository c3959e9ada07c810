package com.ixtanex.kangarooread.course.entity

/**
 * Rich text handed to the web page through jsSetRichText.
 */
class ContentBean(var content: String)
