/*
 * Binds each topic's name, along with a summary line built from enrollCount and postCount; for
 * example, 12 and 3 give "12人参与 · 3篇帖子". A null item leaves the row unbound.
 */
package com.ixtanex.kangarooread.circle.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.circle.entity.CircleTopicBean

internal class AllTopicAdapter(list: MutableList<CircleTopicBean>) : CommonAdapter<CircleTopicBean>(R.layout.item_topic_list, list) {

    override fun convert(helper: BaseViewHolder, item: CircleTopicBean?) {
        item?.let {
            helper.setText(R.id.tv_topic_name, it.name)
                    .setText(R.id.tv_topic_info, "${it.enrollCount}人参与 · ${it.postCount}篇帖子")
        }
    }

}
