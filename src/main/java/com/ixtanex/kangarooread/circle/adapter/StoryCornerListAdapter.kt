/*
 * Binds each StoryCornerBean to a row with image, activity badge, title, address and distance,
 * plus a nested horizontal list of its tags. Every bind builds a fresh LinearLayoutManager and a
 * fresh anonymous tag adapter, so a recycled row never keeps the previous corner's tags.
 */
package com.ixtanex.kangarooread.circle.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.map.entity.StoryCornerBean
import com.ixtanex.kangarooread.map.entity.StoryCornerTagBean

class StoryCornerListAdapter : CommonAdapter<StoryCornerBean>(
    R.layout.item_story_corner_list, mutableListOf()
) {
    override fun convert(helper: BaseViewHolder, item: StoryCornerBean?) {
        item?.let { corner ->
            helper.getView<SimpleDraweeView>(R.id.sdv_story_corner).setImageURI(corner.image)
            // The badge is visible only when haveActivities is true.
            helper.setGone(R.id.tv_have_activity, corner.haveActivities)
                .setText(R.id.tv_title, corner.title)
                .setText(R.id.tv_address, corner.address)
                .setText(R.id.tv_distance, "距我${corner.distance}")
            helper.getView<RecyclerView>(R.id.recyclerView).layoutManager =
                LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            helper.getView<RecyclerView>(R.id.recyclerView).adapter =
                object : CommonAdapter<StoryCornerTagBean>(
                    R.layout.item_story_corner_tag, corner.tagList.take(3)
                ) {

                    override fun convert(holder: BaseViewHolder, tag: StoryCornerTagBean?) {
                        tag?.let {
                            holder.setText(R.id.tv_tag, it.name)
                        }
                    }
                }

        }
    }

}
