/*
 * Shows each card-number string from the list in the tv_card_no text view of one
 * item_entity_card_list row.
 */
package com.ixtanex.kangarooread.buy_card.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

class CardNoAdapter(list: List<String>) : CommonAdapter<String>(R.layout.item_entity_card_list, list) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        // A null item is skipped, so that row's text view is not set.
        item?.let {
            helper.setText(R.id.tv_card_no, it)
        }
    }

}
