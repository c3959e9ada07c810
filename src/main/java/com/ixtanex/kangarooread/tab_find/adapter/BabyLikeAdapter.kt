/*
 * Shows recommended books as cover images with a sale title. Tapping one stores a tracking record
 * holding the book id, then opens that book's detail page.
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

class BabyLikeAdapter : CommonAdapter<ReadBookBean>(R.layout.item_baby_like, ArrayList()) {

    init {
        setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as ReadBookBean
            bean.let {
                // Unlike the list adapters, the event key is fixed rather than built from the
                // position, so every row logs under the same key.
                TrackingData.getInstance().dataTrackingStorage(
                    mContext.applicationContext,
                    TrackingData.getInstance().homeBookRecommend,
                    "",
                    JSON.toJSONString(TrackDataBean(it.bookId))
                )
                IntentHelper.showBookDetailActivity(mContext, it.bookId)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ReadBookBean?) {
        // A null item is skipped, so a recycled row keeps its previous cover and text.
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.sd_cover_img).setImageURI(it.coverPicture)
            helper.setText(R.id.tv_likes, it.saleTitle)
        }
    }
}
