/*
 * Binds each search result to a grid cell, showing its cover image, its title and a checkbox whose
 * selected state reflects inBookList.
 */
package com.ixtanex.kangarooread.circle.activity

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.search.entity.SearchBook

class BookListSearchAdapter(list: MutableList<SearchBook>?): CommonAdapter<SearchBook>(R.layout.item_book_list_add_book, list) {
    override fun convert(helper: BaseViewHolder, item: SearchBook?) {
        helper.getView<SimpleDraweeView>(R.id.iv_book_front).setImageURI(item?.coverPicture)
        // A null item shows the checkbox as unselected, because the null flag falls back to false.
        helper.getView<View>(R.id.iv_checkbox).isSelected = item?.inBookList ?: false
        helper.setText(R.id.tv_sale_title, item?.saleTitle)
    }

}
