/*
 * One family group with its id, title, creator flag and member list, which is empty by default.
 */
package com.ixtanex.kangarooread.read_book.entity

class HomeRelationBean {
    var familyId: Int = 0
    var creater: Boolean = false
    var title: String = ""
    var relativesList: List<FamilyRelativesBean> = ArrayList()
}
