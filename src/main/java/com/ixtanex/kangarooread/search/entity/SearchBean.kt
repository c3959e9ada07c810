/*
 * Holds a single search result: its cover, titles, description, type codes and video flag, all
 * empty by default.
 */
package com.ixtanex.kangarooread.search.entity

class SearchBean {
    var cover: String = ""
    var id = 0
    var subTitle: String = ""
    var title: String = ""
    var desc: String = ""
    var type = 0
    var courseType = 0
    var haveVideo = false
}
