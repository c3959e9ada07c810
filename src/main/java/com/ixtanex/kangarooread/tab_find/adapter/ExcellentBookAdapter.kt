/*
 * Lists chosen book lists as cards with a cover image, a title and a book-count badge. Row styling
 * alternates with position. Tapping a card stores a tracking record keyed by its position and
 * holding the list id, then opens the chosen-book-list screen for that id.
 */
package com.ixtanex.kangarooread.tab_find.adapter

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.flutter.entity.TrackDataBean
import com.ixtanex.kangarooread.read_book.entity.ReadBookBean
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.TrackingData

class ExcellentBookAdapter : CommonAdapter<ReadBookBean>(R.layout.item_excellent_book, ArrayList()) {

    init {
        setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as ReadBookBean
            bean.let {
                // Tracking comes before navigation, and the key template is filled with the
                // zero-based row position.
                TrackingData.getInstance().dataTrackingStorage(
                    mContext.applicationContext,
                    String.format(TrackingData.getInstance().homeBookListIndex, position.toString()),
                    "",
                    JSON.toJSONString(
                        TrackDataBean(it.id))
                    )
                IntentHelper.showChosenBookListActivity(mContext, it.id)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
        // The count label appends 本 to bookCount, so a count of 12 shows "12本".
        item?.let {
            // Parity comes from adapterPosition. Positions 0, 2 and 4 get bg_6da6eb_10dp with the
            // left badge. Positions 1, 3 and 5 get bg_46c19b_10dp with the right badge.
            helper.getView<SimpleDraweeView>(R.id.sdv_img).setImageURI(it.coverPicture)
            // Even and odd rows alternate between two color schemes
            helper.setBackgroundRes(R.id.parent, if (helper.adapterPosition % 2 == 0) R.drawable.bg_6da6eb_10dp else R.drawable.bg_46c19b_10dp)
                .setBackgroundRes(R.id.tv_num, if (helper.adapterPosition % 2 == 0) R.drawable.bg_excellent_book_left else R.drawable.bg_excellent_book_right)
                .setText(R.id.tv_num, "${it.bookCount}本")
                .setText(R.id.tv_content, it.title)
        }
    }
}
