/*
 * Groups a titled list of assigned books, whose entries may be null.
 */
package com.ixtanex.kangarooread.experience.entity

class AssignedBookVoBean {

    var id = 0
    var title =""
    var assignedBookList:MutableList<AssignedBookBean?> = ArrayList()
}
