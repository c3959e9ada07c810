/*
 * Tree of tags: each tag keeps its own list of child tags.
 */
package com.ixtanex.kangarooread.member.entity

class MaterialTagBean {
    var id = 0
    var content = ""
    var status = false
    var children: MutableList<MaterialTagBean> = ArrayList()
}
