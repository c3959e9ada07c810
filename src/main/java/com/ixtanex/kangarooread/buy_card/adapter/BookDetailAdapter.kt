/*
 * Binds books into single-layout rows whose visible controls depend on the type the adapter is
 * built with. Each bind rebuilds a horizontal list of at most three topic tags and sets the cover
 * and market price. The title is rendered in bold through a span.
 */
package com.ixtanex.kangarooread.buy_card.adapter

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.AppUtil

/**
 * With type 1 the rows show the change button and the prefer and must-read tags. With type 2 they
 * show only the bought tag. Any other value hides the change, prefer and bought views.
 */
class BookDetailAdapter(val type: Int) : CommonAdapter<ReadBookBean>(R.layout.item_bag_v2, arrayListOf()) {

    override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
        item?.apply {
            helper.getView<RecyclerView>(R.id.rv_tag).apply {
                layoutManager = LinearLayoutManager(mContext).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                adapter = object : CommonAdapter<String>(R.layout.item_book_topic_tag, tagArr.take(3)) {
                    override fun convert(helper: BaseViewHolder, item: String?) {
                        item?.apply {
                            helper.setText(R.id.tv_name, this)
                        }
                    }
                }
            }
            helper.getView<Book>(R.id.book).setBookImage(coverPicture)
            // A flag of true shows the view. For example, type 2 with bought true shows the bought
            // tag and hides both the change button and the prefer tag.
            helper.setGone(R.id.tv_change, type == 1)
                    .setGone(R.id.tv_prefer, type == 1 && inPreferList && !mustRead)
                    .setGone(R.id.tv_bought, type == 2 && bought)
                    .setText(R.id.tv_price, "市场价格：¥${AppUtil.subZeroAndDot(marketPrice.toString())}")
                    .addOnClickListener(R.id.tv_change)
            // For any type other than 1, tv_must_read is never touched and keeps the visibility
            // its layout gives it.
            if (type == 1) {
                helper.setGone(R.id.tv_must_read, mustRead)
            }
            // The title goes through SpanUtils rather than setText so that it is drawn bold.
            SpanUtils.with(helper.getView<TextView>(R.id.tv_book_title))
                    .append(saleTitle).setBold()
                    .create()

        }
    }
}
