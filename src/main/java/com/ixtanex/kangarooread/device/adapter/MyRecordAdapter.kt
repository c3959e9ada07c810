/*
 * Binds each MyRecord to an item_my_record row, showing its cover on a Book view, its title,
 * status text and creation time. A null item leaves the row unbound.
 */
package com.ixtanex.kangarooread.device.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.components.Book
import com.ixtanex.kangarooread.device.entity.MyRecord

class MyRecordAdapter : BaseQuickAdapter<MyRecord, BaseViewHolder>(R.layout.item_my_record) {
    override fun convert(helper: BaseViewHolder, item: MyRecord?) {
        helper.apply {
            item?.apply {
                getView<Book>(R.id.ivCover).setBookImage(coverPicture)
                // Status 10 is drawn grey and any other status orange. The status view is made
                // visible again on every bind.
                setText(R.id.tvName, saleTitle)
                        .setText(R.id.tvStatus, statusStr)
                        .setTextColor(R.id.tvStatus, if (status == 10) Color.parseColor("#999999") else Color.parseColor("#FF8811"))
                        .setVisible(R.id.tvStatus, true)
                        .setText(R.id.tvTime, createTime)
                // Taps on ivMenu go to the adapter's child-click listener, which the host sets.
                addOnClickListener(R.id.ivMenu)
            }
        }
    }
}
