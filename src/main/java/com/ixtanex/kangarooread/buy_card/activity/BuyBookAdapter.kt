/*
 * Binds each book row of the purchase list. Bought state decides which of two sets of views is
 * visible: the checkbox and sale price, or the bought badge and bought price. Type and circulation
 * data decide whether a recycled-journey link or a new-book mark is shown.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean

class BuyBookAdapter(list: MutableList<ReadBookBean>) : CommonAdapter<ReadBookBean>(R.layout.item_buy_book, list) {

    override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {

        item?.apply {
            // In BaseViewHolder, setGone(id, visible) shows the view when the flag is true and
            // otherwise sets it to GONE.
            helper.getView<Book>(R.id.book).setBookImage(item.coverPicture)
            helper.getView<Book>(R.id.book).setIconVisible(item.audioCount)
            helper.setText(R.id.tv_book_name, "《${item.saleTitle}》")
                    .setText(R.id.tv_sale_price, "¥ ${item.realSalePrice}")
                    .setText(R.id.tv_origin_price, "¥ ${item.marketPrice}")
                    .setGone(R.id.rl_recycled, item.type != 3 && item.usedTimes > 0 && item.bookRfid != "")
                    .setGone(R.id.tv_origin_price, item.type != 3)
                    .setGone(R.id.tv_discount_rate, item.type != 3)
                    .setText(R.id.tv_discount_rate,item.realDiscountRate)
                    .setText(R.id.tv_used_time, "已流转${item.usedTimes}次")
                    .setGone(R.id.iv_has_bought, item.bought)
                    .setGone(R.id.checkbox, !item.bought)
                    .setGone(R.id.ll_bought_price, item.bought)
                    .setGone(R.id.ll_price, !item.bought)
                    .setGone(R.id.tv_new_book,item.type != 3 && (item.usedTimes == 0 || item.bookRfid == ""))
                    .setText(R.id.tv_bought_price,"¥ ${item.realSalePrice}")
                    .addOnClickListener(R.id.rl_recycled)

            helper.getView<TextView>(R.id.tv_bought_price).apply {
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG;
            }
            helper.getView<TextView>(R.id.tv_origin_price).apply {
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG;
            }

            // Set on every bind, because recycled views would otherwise keep another row's
            // checkbox state.
            helper.getView<View>(R.id.checkbox).isSelected = selected

        }
    }
}
