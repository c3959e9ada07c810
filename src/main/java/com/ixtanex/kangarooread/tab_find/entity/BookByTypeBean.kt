/*
 * Holds a tag id together with the books that belong to it.
 */
package com.ixtanex.kangarooread.tab_find.entity

import com.ixtanex.kangarooread.read_book.entity.ReadBookBean

class BookByTypeBean{
    var tagId: Int = 0
    var list: MutableList<ReadBookBean> = mutableListOf()
}
