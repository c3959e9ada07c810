/*
 * Binds each introduce row by putting its string into tv_star; a null item leaves the row's text
 * as it was.
 */
package com.ixtanex.kangarooread.get_campain.fragment

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

class IntroduceAdapter(list: MutableList<String>): CommonAdapter<String>(R.layout.item_get_introduce_starts, list) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        item?.let {
            helper.setText(R.id.tv_star, item)
        }
    }
}
