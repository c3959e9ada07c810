/*
 * A row for a multi-type list; getItemType returns type, which the list adapter uses to choose the
 * row's layout.
 */
package com.ixtanex.kangarooread.benefit.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 权益详情的一行：3 文字，4 单图，6 图片列表
 */
class BenefitDetailVos : MultiItemEntity {
    // 文字内容，单图时为图片地址
    var context = ""
    var imageList: MutableList<String> = arrayListOf()
    var type = 0

    override fun getItemType(): Int = type
}
