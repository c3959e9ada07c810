/*
 * Binds ActivityBean items into the item_activity layout. Each row takes its image URI, city,
 * title, time string and distance from one bean.
 */
package com.ixtanex.kangarooread.member.fragment

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.ActivityBean

class FindFragmentAroundCityCircleAdapter(list: List<ActivityBean>) :
    CommonAdapter<ActivityBean>(R.layout.item_activity, list) {
    override fun convert(helper: BaseViewHolder, item: ActivityBean?) {
        item ?: return
        helper.getView<SimpleDraweeView>(R.id.image).setImageURI(item.image)
        // setGone takes a visible flag here, so bg shows on every row and the city label shows
        // only when the city text is non-empty. The distance gets a fixed label prefix.
        helper
            .setGone(R.id.bg, true)
            .setText(R.id.city, item.city)
            .setGone(R.id.city, item.city.isNotEmpty())
            .setText(R.id.title, item.title)
            .setText(R.id.time, item.timeStr)
            .setText(R.id.distance, "距我${item.distance}")
    }
}
