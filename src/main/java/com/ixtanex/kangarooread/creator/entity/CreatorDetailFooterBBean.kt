/*
 * Footer row of the creator detail page carrying pushed writer pages and a comment flag, item type
 * 11.
 */
package com.ixtanex.kangarooread.creator.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

//创作者详情页底部
class CreatorDetailFooterBBean(
    val pushVo: MutableList<WriterPageBean>,
    var hasComments: Boolean
) : MultiItemEntity {
    override fun getItemType(): Int {
        return 11
    }
}
