/*
 * Holds the fields for one gdd entry: an accompany duration and read count as Ints, plus text,
 * image, title and author identity strings.
 */
package com.ixtanex.kangarooread.home.entity

class GddBean {

    var gddAccompanyDuration: Int = 0

    var gddReadCount: Int = 0

    var content: String = ""

    var gddBookImage: String = ""

    var gddTitle: String = ""

    var gddAuthorIdentity: String = ""
}
