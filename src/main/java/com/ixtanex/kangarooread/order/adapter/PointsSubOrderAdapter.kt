/*
 * Binds each SubOrderBean to an item_points_sub_order row by putting its cover URL into the poster
 * image view and its title into the book-name text.
 */
package com.ixtanex.kangarooread.order.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.order.entity.SubOrderBean

/**
 * desc:积分商城订单sub Item adapter
 */
class PointsSubOrderAdapter(list: List<SubOrderBean>) :
        CommonAdapter<SubOrderBean>(R.layout.item_points_sub_order, list) {
    override fun convert(helper: BaseViewHolder, item: SubOrderBean?) {
        // A null item skips all binding, so a reused row keeps its previous image and text.
        item?.run {
            var imgPoster: SimpleDraweeView = helper.getView(R.id.img_poster)
            imgPoster.setImageURI(item.coverPictureUrl)
            helper.setText(R.id.tv_first_book_name, item.title)
        }
    }

}
