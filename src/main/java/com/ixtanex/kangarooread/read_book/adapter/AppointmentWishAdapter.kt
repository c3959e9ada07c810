/*
 * Binds reserved books to rows, using appointmentStatus to pick the title colour and which views
 * appear. A status of -10 greys the title and shows the remove button, take-off label and cover,
 * while it hides the status text, subtitle and more button. Status 0 also hides the more button.
 * Taps on btn_more and btn_remove are registered as child clicks for the owning screen to handle.
 */
package com.ixtanex.kangarooread.read_book.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean

class AppointmentWishAdapter() : CommonAdapter<ReadBookBean>(R.layout.item_appointment_wish, ArrayList()) {
    override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
        item?.let {
            helper.getView<Book>(R.id.book).setBookImage(item!!.coverPicture)
            // When the chain sets a view id twice, the later setGone wins, so tv_sub_title's final
            // visibility follows the status check, not whether subContent is empty.
            helper
                    .setText(R.id.tv_book_name, item!!.saleTitle)
                    .setTextColor(R.id.tv_book_name, Color.parseColor(if (item!!.appointmentStatus == -10) "#BEBEBE" else "#333333"))
                    .setGone(R.id.tv_sub_title, item!!.subContent.isNotEmpty())
                    .setText(R.id.tv_sub_title, item!!.subContent)
                    .setText(R.id.tv_appointment_status_2, item!!.appointmentStatus_2)
                    .setTextColor(R.id.tv_appointment_status_2, item!!.appointmentStatusColor)
                    .addOnClickListener(R.id.btn_more)
                    .setGone(R.id.tv_appointment_status_2, item!!.appointmentStatus != -10)
                    .setGone(R.id.tv_sub_title, item!!.appointmentStatus != -10)
                    .setGone(R.id.btn_more, item!!.appointmentStatus != 0 && item!!.appointmentStatus != -10)
                    .setGone(R.id.btn_remove, item!!.appointmentStatus == -10)
                    .setGone(R.id.tv_take_off, item!!.appointmentStatus == -10)
                    .setGone(R.id.cover, item!!.appointmentStatus == -10)
                    .addOnClickListener(R.id.btn_remove)
        }

    }
}
