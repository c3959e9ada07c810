/*
 * Binds channel icons and names into a five-column grid and shows each item's bottom view on every
 * row except the last, working out the rows from the item count.
 */
package com.ixtanex.kangarooread.course.fragment

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.home.entity.BannerBean

class ChannelAdapter(list: List<BannerBean>) : CommonAdapter<BannerBean>(R.layout.item_channel_course, list) {
    override fun convert(helper: BaseViewHolder, item: BannerBean?) {
        if (item != null) {
            // The row count is the ceiling of size / 5. For example, 12 items give 12 / 5 + 1 = 3
            // rows, while 10 items give exactly 2.
            val totalLine = if (data.size % 5 == 0) {
                data.size / 5
            } else {
                data.size / 5 + 1
            }
            val currentLine = (helper.adapterPosition) / 5
            helper.getView<SimpleDraweeView>(R.id.sd_channel_icon).setImageURI(item.icon)
            // With 12 items, position 11 sits on row 11 / 5 = 2, the last of 3, so its bottom view
            // is hidden; positions 0 to 9 keep theirs.
            helper.setGone(R.id.bottom, totalLine != currentLine + 1)
                    .setText(R.id.tv_channel_name, item.name)
        }
    }
}
