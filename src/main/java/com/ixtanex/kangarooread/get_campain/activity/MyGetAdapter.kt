/*
 * Binds each GetOrderBean to an item_my_get row: cover image, title, and a status label whose text
 * and background are both chosen from status.
 */
package com.ixtanex.kangarooread.get_campain.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.GetOrderBean

class MyGetAdapter(list: List<GetOrderBean>) : CommonAdapter<GetOrderBean>(R.layout.item_my_get, list) {
    override fun convert(helper: BaseViewHolder, item: GetOrderBean?) {
        // A null item skips binding, so the row's views are left as they were.
        if (item != null) {
            val sdvImage =  helper.getView<SimpleDraweeView>(R.id.sdvImage)
            sdvImage.setImageURI(item.coverPicture)
            // Only status 2 picks the fixed label and b2b2b2 background; any other value shows
            // classCount, e.g. 5 gives "已报名 · 5节课" on the ea5656 background.
            helper.setText(R.id.tvTitle, item.title)
                    .setText(R.id.tvStatus,if (item.status == 2)"已过期" else "已报名 · ${item.classCount}节课")
                    .setBackgroundRes(R.id.tvStatus,if (item.status == 2)R.drawable.bg_b2b2b2_2dp else R.drawable.bg_ea5656_2dp)
        }
    }

}
