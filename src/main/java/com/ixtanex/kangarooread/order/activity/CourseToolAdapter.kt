/*
 * Binds each tool SKU into an order row: image, title, ¥-prefixed sale price and quantity shown as
 * "x" plus the count.
 */
package com.ixtanex.kangarooread.order.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.ToolSkuBean
import com.ixtanex.kangarooread.utils.AppUtil

class CourseToolAdapter(list: MutableList<ToolSkuBean>) : CommonAdapter<ToolSkuBean>(R.layout.item_course_tool_order, list) {
    override fun convert(helper: BaseViewHolder, item: ToolSkuBean?) {
        // A null item skips binding.
        item?.run {
            helper.getView<SimpleDraweeView>(R.id.iv).setImageURI(item.imgUrl)
            // The sale price goes through AppUtil.subZeroAndDot; a quantity of 2 shows as "x2".
            helper.setText(R.id.tv_title, item.title)
                    .setText(R.id.tv_price, "¥${AppUtil.subZeroAndDot(item.salePrice.toString())}")
                    .setText(R.id.tv_count, "x${item.quantity}")
        }

    }


}
