/*
 * Binds a given list of books as cover views, each resized to 67dp wide with wrap-content height.
 * getList returns the same list instance passed to the constructor.
 */
package com.ixtanex.kangarooread.member.adapter

import android.view.ViewGroup
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil

class BookListAdapter(private val list:List<ReadBookBean>) : CommonAdapter<ReadBookBean>(R.layout.item_book_parent, list) {

    fun getList(): List<ReadBookBean> {
        return list
    }

    override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
        item?.let {
            // The width is reset on every bind because the cover view comes from a recycled
            // holder.
            AppUtil.resizeView(helper.getView(R.id.book),ConvertUtils.dp2px(67f),ViewGroup.LayoutParams.WRAP_CONTENT)
            helper.getView<Book>(R.id.book).setBookImage(item.coverPicture)
        }
    }

}
