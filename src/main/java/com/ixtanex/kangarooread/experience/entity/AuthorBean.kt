/*
 * Holds an author's image and name with a linked book list id.
 */
package com.ixtanex.kangarooread.experience.entity

class AuthorBean {

    var bookListId = 0
    var img = ""
    var title = "" //作者名称
}
