/*
 * Binds topic entries to list rows and marks each name view selected to match the topic's own
 * selection state.
 */
package com.ixtanex.kangarooread.circle.activity

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.circle.entity.CircleTopicBean

internal class TopicAdapter(
    list: MutableList<CircleTopicBean>
) : CommonAdapter<CircleTopicBean>(R.layout.item_send_post_topic, list) {
    override fun convert(helper: BaseViewHolder, item: CircleTopicBean?) {
        if (item == null) return
        helper.getView<View>(R.id.tv_topic_name).isSelected = item.isSelected
        // The visibility of the start view depends only on whether this row is the first one, at
        // adapterPosition 0.
        helper.setText(R.id.tv_topic_name, item.name).setGone(
            R.id.start,
            helper.adapterPosition == 0
        )
    }
}
