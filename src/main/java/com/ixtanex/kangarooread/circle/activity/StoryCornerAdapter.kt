/*
 * Shows each post in the story grid as only its first image, so imageList[0] relies on the caller
 * passing posts with a non-empty image list, which StoryCornerDetailActivity filters for.
 */
package com.ixtanex.kangarooread.circle.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.home.entity.PostBean

class StoryCornerAdapter(
    storyList: MutableList<PostBean>
) : CommonAdapter<PostBean>(
    R.layout.item_story_history,
    storyList
) {
    override fun convert(
        helper: BaseViewHolder,
        item: PostBean?
    ) {
        item?.let { postbean ->
            helper.getView<SimpleDraweeView>(R.id.sdv_thumb)
                .setImageURI(postbean.imageList[0])
        }
    }

}
