/*
 * Selectable family role option holding an id, display text and a selection flag.
 */
package com.ixtanex.kangarooread.read_book.entity

class FamilyIdentifyBean {
    var id: Int = 0
    var roleStr: String = ""
    var selected: Boolean = false
}
