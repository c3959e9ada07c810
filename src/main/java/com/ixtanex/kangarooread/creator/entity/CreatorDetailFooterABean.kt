/*
 * Footer row of the creator detail page with a title and comment flag, item type 9.
 */
package com.ixtanex.kangarooread.creator.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

//创作者详情页底部
class CreatorDetailFooterABean(val title: String, var hasComments: Boolean) : MultiItemEntity {
    override fun getItemType(): Int {
        return 9
    }
}
