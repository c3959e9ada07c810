/*
 * Binds one star image per row of the score layout, passing the adapter's three star drawables to
 * each StarBean to pick which image shows; createStarList builds the five beans, all holding the
 * same score with indexes 0 to 4, for the caller to hand to the adapter.
 */
package com.ixtanex.kangarooread.experience.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.read_book.entity.StarBean

class StarAdapter(
    private val emptyStar: Int,
    private val halfStar: Int,
    private val fullStar: Int
) : CommonAdapter<StarBean>(R.layout.item_book_score, arrayListOf()) {

    override fun convert(helper: BaseViewHolder, item: StarBean?) {
        item?.let {
            helper.setImageResource(R.id.iv_star,it.getStarImage(emptyStar,halfStar,fullStar))
        }
    }

    /**
     * The list is only returned and never stored in this adapter, so a caller must set it as the
     * adapter's data before any stars show.
     */
    fun createStarList(score:Float):List<StarBean>{
        val list = mutableListOf<StarBean>()
        for(i in 0..4){
            list.add(StarBean(score,i))
        }
        return list
    }
}
