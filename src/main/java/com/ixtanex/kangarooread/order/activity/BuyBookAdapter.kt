/*
 * Binds each sub-order into a book row: cover image, title in 《》 brackets, sale price and
 * struck-through market price.
 */
package com.ixtanex.kangarooread.order.activity

import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.order.entity.SubOrderBean
import com.ixtanex.kangarooread.utils.AppUtil

class BuyBookAdapter(list: MutableList<SubOrderBean>) : CommonAdapter<SubOrderBean>(R.layout.item_order_buy_book, list) {
    override fun convert(helper: BaseViewHolder, item: SubOrderBean?) {
        // A null item leaves the row as it was.
        item?.run {
            // Assigning the flags replaces any paint flags already set, leaving only
            // strike-through.
            helper.getView<TextView>(R.id.tv_marketPrice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            helper.getView<Book>(R.id.book_detail).setBookImage(item.coverPictureUrl)
            // Both prices pass through AppUtil.subZeroAndDot after toString and get a ¥ prefix.
            helper.setText(R.id.tv_title, "《${item.title}》")
                    .setText(R.id.tv_sale_price, "¥${AppUtil.subZeroAndDot(item.price.toString())}")
                    .setText(R.id.tv_marketPrice, "¥${AppUtil.subZeroAndDot(item.marketPrice.toString())}")
        }

    }


}
