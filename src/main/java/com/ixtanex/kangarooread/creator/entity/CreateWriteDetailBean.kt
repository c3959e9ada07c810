/*
 * Holds one creator post detail: the post, its author, related entries and pushed writer pages,
 * reported to multi-type lists as item type 8.
 */
package com.ixtanex.kangarooread.creator.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

class CreateWriteDetailBean : MultiItemEntity {

    //判断是否已经收藏
    var haveCollected = false
    var createWritePostDetailVo: MutableList<CreatorBean> = ArrayList()
    var createWritePostVo: CreateWritePostVo = CreateWritePostVo()
    var createWriteVo: CreateWriteVo = CreateWriteVo()
    var pushVo: MutableList<WriterPageBean> = ArrayList()

    override fun getItemType(): Int {
        return 8
    }
}
