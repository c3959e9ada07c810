/*
 * Groups a slogan string with a list of WriterPageBean items.
 */
package com.ixtanex.kangarooread.creator.entity

class WriteHomepageBean {
    var slogan : String = ""
    var writerPage : List<WriterPageBean> = mutableListOf()
}
