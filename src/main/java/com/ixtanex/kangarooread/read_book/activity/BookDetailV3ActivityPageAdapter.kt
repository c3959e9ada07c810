/*
 * List adapter over page image URLs that inflates item_book_detail_page for each row; convert
 * loads the row's URL into the sd_page Fresco view.
 */
package com.ixtanex.kangarooread.read_book.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

class BookDetailV3ActivityPageAdapter(list: MutableList<String?>?) :
    CommonAdapter<String?>(R.layout.item_book_detail_page, list) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        // A null item leaves the row untouched, so a recycled row keeps the image it showed
        // before.
        item?.let {
            val view = helper.getView<SimpleDraweeView>(R.id.sd_page)
            view.setImageURI(it)
        }
    }
}
