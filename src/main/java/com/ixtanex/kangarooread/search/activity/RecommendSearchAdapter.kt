/*
 * Binds each recommended-search entry's title and description into the two text fields of its grid
 * cell. For a null item, null is passed to both fields.
 */
package com.ixtanex.kangarooread.search.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.search.entity.RecommendSearchBean

class RecommendSearchAdapter(
    data: List<RecommendSearchBean>?
) : CommonAdapter<RecommendSearchBean>(
    R.layout.item_recommend_search,
    data
) {

    override fun convert(helper: BaseViewHolder, item: RecommendSearchBean?) {
        helper
            .setText(R.id.tv_search_title, item?.title)
            .setText(R.id.tv_search_content, item?.desc)


    }
}
