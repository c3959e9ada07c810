/*
 * Draws each BookShelfBean as one row: an optional date label above a nested four-column grid of
 * that bean's books. Tapping a cover opens the book detail screen for the book's id. The fragment
 * reference supplies the Context for layout managers and navigation.
 */
package com.ixtanex.kangarooread.read_book.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.read_book.entity.BookShelfBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.decoration.GridItemDecoration

class BookShelfAdapter(private val fragment: BookHouseFragment, list: List<BookShelfBean>?) : CommonAdapter<BookShelfBean>(R.layout.item_book_house, list) {
    override fun convert(helper: BaseViewHolder, item: BookShelfBean?) {
        if (item != null) {
            // setGone hides the date label when monthDes is empty, so a bean with no month text
            // shows only its grid.
            helper.setText(R.id.tv_date, item.monthDes)
                    .setGone(R.id.tv_date, item.monthDes.isNotEmpty())
            // Recycled holders keep their layout manager and decoration, so both are set only
            // once. Without the count check, each rebind would add another 15dp decoration and
            // widen the gaps.
            if (helper.getView<RecyclerView>(R.id.rv_book).layoutManager == null) {
                helper.getView<RecyclerView>(R.id.rv_book).layoutManager = GridLayoutManager(fragment.context, 4)
            }
            if (helper.getView<RecyclerView>(R.id.rv_book).itemDecorationCount == 0) {
                helper.getView<RecyclerView>(R.id.rv_book).addItemDecoration(GridItemDecoration(ConvertUtils.dp2px(15f), 4, false))
            }
            // A fresh inner adapter is built on every bind over item.bookList, so the grid always
            // matches the bound section. The click listener set just after it is attached to this
            // new adapter.
            helper.getView<RecyclerView>(R.id.rv_book).adapter = object : CommonAdapter<ReadBookBean>(R.layout.item_book_house_child, item.bookList) {
                override fun convert(helper: BaseViewHolder, book: ReadBookBean?) {
                    if (book != null) {
                        helper.getView<Book>(R.id.single_book).setBookImage(book.coverPicture)
                        helper.getView<Book>(R.id.single_book).setIconVisible(0)
                        helper.setText(R.id.tv_title, book.saleTitle)
                    }
                }
            }
            (helper.getView<RecyclerView>(R.id.rv_book).adapter as CommonAdapter<*>).setOnItemClickListener { adapter, _, position ->
                IntentHelper.showBookDetailActivity(fragment.context, (adapter.data[position] as ReadBookBean).id)
            }
        }
    }
}
