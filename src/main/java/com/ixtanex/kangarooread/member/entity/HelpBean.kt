/*
 * Help entry with type, display order, id, image, title and content.
 */
package com.ixtanex.kangarooread.member.entity

class HelpBean {
    var type = 0
    var displayOrder=0
    var id = 0
    var image=""
    var title=""
    var content=""

}
