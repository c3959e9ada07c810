/*
 * Binds map search results into result rows, each showing a title and a subtitle built from the
 * city, district and snippet, with the list starting empty.
 */
package com.ixtanex.kangarooread.map.adapter

import android.view.View
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

class SearchAddressResultAdapter   :
    CommonAdapter<PoiItem>(R.layout.view_holder_result, mutableListOf()) {

    private var selectedPosition = 0

    override fun convert(helper: BaseViewHolder, item: PoiItem?) {
        // A null item leaves the row's views unchanged.
        item?.let {
            // The leading "" makes the subtitle a string concatenation, so a null part shows as
            // the text "null".
            helper.setText(R.id.text_title, it.title)
                .setText(R.id.text_title_sub, "" + it.cityName + it.adName + it.snippet)
            // The reverse-geocoded entry at the top shows no subtitle
            helper.getView<View>(R.id.text_title_sub).visibility =
                if (helper.adapterPosition == 0 && item.poiId == "regeo") View.GONE else View.VISIBLE
        }
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }
}
