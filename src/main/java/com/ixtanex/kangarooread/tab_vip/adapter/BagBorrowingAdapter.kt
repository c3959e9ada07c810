/*
 * Shows cover images for borrowed-bag books, starting from an empty list that is filled later
 * through the base adapter.
 */
package com.ixtanex.kangarooread.tab_vip.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.tab_vip.entity.VipBookBean

class BagBorrowingAdapter : CommonAdapter<VipBookBean>(R.layout.item_vip_bag_borrowing, arrayListOf()) {

    override fun convert(helper: BaseViewHolder, item: VipBookBean?) {
        item?.run {
            (helper.getView(R.id.sd_cover_img) as SimpleDraweeView).run {
                // The tag remembers the last cover URL applied, so rebinding a recycled holder
                // with the same book skips setImageURI.
                if (this.tag != item.coverPicture) {
                    this.setImageURI(item.coverPicture)
                    this.tag = item.coverPicture
                }
            }
        }
    }
}
