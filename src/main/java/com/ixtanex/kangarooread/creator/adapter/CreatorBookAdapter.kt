/*
 * Binds each CreatorBean to a book row, showing its cover image, sale title and age tag. Tapping a
 * row opens the book detail screen for that item's bookId. The tap listener is registered once at
 * construction, and convert runs every time a row is bound.
 */
package com.ixtanex.kangarooread.creator.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.creator.entity.CreatorBean
import com.ixtanex.kangarooread.utils.IntentHelper

class CreatorBookAdapter(list: MutableList<CreatorBean>) :
    CommonAdapter<CreatorBean>(R.layout.item_creator_book_list, list) {

    init {
        // The listener casts the adapter's data at the tapped position to CreatorBean, so the list
        // must hold only CreatorBean items.
        setOnItemClickListener { adapter, view, position ->
            val entity = adapter.data[position] as CreatorBean

            IntentHelper.showBookDetailActivity(mContext, entity.bookId)
        }
    }

    override fun convert(helper: BaseViewHolder, item: CreatorBean?) {
        if (item != null) {
            helper.apply {
                getView<SimpleDraweeView>(R.id.sd_cover_img).setImageURI(item.coverPicture)
                // The age tag view stays visible only while ageTag is non-empty.
                setText(R.id.tv_short_desc, item.saleTitle)
                    .setText(R.id.tv_age_tag, item.ageTag)
                    .setGone(R.id.tv_age_tag, item.ageTag.isNotEmpty())
            }
        }
    }
}
