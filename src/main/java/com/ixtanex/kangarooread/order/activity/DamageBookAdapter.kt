/*
 * Binds each damage sub-order into a book row, taking cover, title and market price from its
 * nested bookVo but the shown sale price from payAmount.
 */
package com.ixtanex.kangarooread.order.activity

import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.member.entity.UserDamageSubOrderVos
import com.ixtanex.kangarooread.utils.AppUtil

class DamageBookAdapter(list:MutableList<UserDamageSubOrderVos>) : CommonAdapter<UserDamageSubOrderVos>(R.layout.item_damager_book, list) {
    override fun convert(helper: BaseViewHolder, item: UserDamageSubOrderVos?) {
        item?.run {
            // The market price is drawn struck through; assigning the flags drops any other paint
            // flags.
            helper.getView<TextView>(R.id.tv_marketPrice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            helper.getView<Book>(R.id.book_detail).setBookImage(item.bookVo.coverPicture)
            // Both prices get a ¥ prefix after AppUtil.subZeroAndDot, and the title is wrapped in
            // 《》.
            helper.setText(R.id.tv_title, "《${item.bookVo.saleTitle}》")
                    .setText(R.id.tv_sale_price, "¥${AppUtil.subZeroAndDot(item.payAmount.toString())}")
                    .setText(R.id.tv_marketPrice, "¥${AppUtil.subZeroAndDot(item.bookVo.marketPrice.toString())}")
        }
    }
}
