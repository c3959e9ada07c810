/*
 * Shows a row of moods with single selection. A tap sets select true only on the tapped index (tap
 * index 2 and every other item becomes false). A full rebind then redraws each row, highlighting
 * only the selected mood with a background.
 */
package com.ixtanex.kangarooread.circle.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.circle.entity.MoodBean

class MoodAdapter : CommonAdapter<MoodBean>(R.layout.item_mood, mutableListOf()) {

    init {
        setOnItemClickListener { _, _, i ->
            data.forEachIndexed { index, mood -> mood.select = index == i }
            notifyDataSetChanged()
        }
    }

    override fun convert(helper: BaseViewHolder, item: MoodBean?) {
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.sdv_mood).setImageURI(it.moodUrl)
            helper.setText(R.id.tv_desc, it.desc)
                .setBackgroundRes(
                    R.id.parent, if (it.select)
                        R.drawable.bg_fff7d5_10dp
                    else R.color.transparent
                )
        }
    }
}
