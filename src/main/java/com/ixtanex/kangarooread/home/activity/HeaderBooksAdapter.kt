/*
 * Binds each BookBean to an item_is_reading_book row by handing its coverPage to the Book view's
 * setBookImage. A row whose item is null is left without a new cover.
 */
package com.ixtanex.kangarooread.home.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.home.entity.BookBean

class HeaderBooksAdapter(list: MutableList<BookBean>) :
        CommonAdapter<BookBean>(R.layout.item_is_reading_book, list) {
    override fun convert(helper: BaseViewHolder, item: BookBean?) {
        item?.let {
            helper.getView<Book>(R.id.book_image).setBookImage(it.coverPage)
        }
    }

}
