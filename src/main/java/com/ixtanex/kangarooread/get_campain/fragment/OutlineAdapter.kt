/*
 * Binds each outline row's text into tv_line and sets the row's dashed line by comparing its
 * adapter position with the last index of the data.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

class OutlineAdapter (list: MutableList<String>) : CommonAdapter<String>(R.layout.item_get_introduce_outline, list) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.let {
            // the dashed line is shown on every row except the last
            helper.setGone(R.id.dash_line, (helper.adapterPosition != data.size - 1))
                .setText(R.id.tv_line, item)
        }
    }
}
