/*
 * Binds each points-goods sub-item into a row: cover image, title, SKU property value as subtitle,
 * and quantity.
 */
package com.ixtanex.kangarooread.order.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.order.entity.PointGoodsSubItemBean

class PointGoodsAdapter(list: MutableList<PointGoodsSubItemBean>) : CommonAdapter<PointGoodsSubItemBean>(R.layout.item_point_goods, list) {
    override fun convert(helper: BaseViewHolder, item: PointGoodsSubItemBean?) {
        // A null item skips binding; a quantity of 3 shows as "x 3", with a space after the x.
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.iv).setImageURI(item.coverImg)
            helper.setText(R.id.tv_point_goods_title, item.title)
                    .setText(R.id.tv_point_goods_subtitle, item.skuPropertyValue)
                    .setText(R.id.tv_point_goods_quantity, "x " + item.quantity)
        }
    }


}
