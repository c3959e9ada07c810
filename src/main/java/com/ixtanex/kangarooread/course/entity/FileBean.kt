package com.ixtanex.kangarooread.course.entity

/**
 * A file address handed to the web page through jsSetFileUrl.
 */
class FileBean(var url: String = "")
