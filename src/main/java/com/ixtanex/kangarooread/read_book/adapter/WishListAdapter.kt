/*
 * Binds wish-list rows from ReadBookBean, where appointmentStatus and the logged-in user's
 * isNewService flag decide the colors and which views show. Taps on remove and more are registered
 * as child clicks, so the owning screen handles them through the adapter's child click listener.
 */
package com.ixtanex.kangarooread.read_book.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.BaseApplication
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.read_book.entity.WishStatusBean

class WishListAdapter constructor() : CommonAdapter<ReadBookBean>(R.layout.item_wish, ArrayList()) {

    private var wishStatusBean = WishStatusBean()

    override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
        // A null item returns before any binding, leaving the row as the recycled view last showed
        // it.
        item ?: return
        val bookCoverView = helper.getView<Book>(R.id.book)
        bookCoverView.setBookImage(item.coverPicture)
        // setGone shows a view when its condition is true. Status -10 greys the title and shows
        // remove, take-off and cover, but hides more and the sub content. Status 0 also hides
        // more, and any other status shows it.
        helper.setText(R.id.tv_book_name, item.saleTitle)
                .setTextColor(R.id.tv_book_name, Color.parseColor(if (item.appointmentStatus == -10) "#BEBEBE" else "#333333"))
                .setText(R.id.tv_book_sub_content, item.subContent)
                .setText(R.id.tv_wish_user_line_up, item.appointmentStatus_2)
                .setTextColor(R.id.tv_wish_user_line_up, item.appointmentStatusColor)
                .setGone(R.id.tv_wish_user_line_up, BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.isNewService)
                .setGone(R.id.tv_book_sub_content, BaseApplication.getInstance().isLogin && BaseApplication.getInstance().user.isNewService && item.appointmentStatus != -10)
                .setGone(R.id.btn_more, item.appointmentStatus != 0 && item.appointmentStatus != -10)
                .setGone(R.id.btn_remove, item.appointmentStatus == -10)
                .setGone(R.id.tv_take_off, item.appointmentStatus == -10)
                .setGone(R.id.cover, item.appointmentStatus == -10)
                .addOnClickListener(R.id.btn_remove)
                .addOnClickListener(R.id.btn_more)
    }

    fun setWishStatusBean(bean: WishStatusBean) {
        this.wishStatusBean = bean
    }
}
