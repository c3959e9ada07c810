/*
 * Holds an award entry's title, introduction, image and linked book list id.
 */
package com.ixtanex.kangarooread.experience.entity

class AwardBean {
     var bookListId=0
     var img=""
    var introduction=""
    var title=""
}
