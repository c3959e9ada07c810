/*
 * Binds each bought-course order to a row with its small cover image, its title and an author line
 * joined as "author · authorTitle".
 */
package com.ixtanex.kangarooread.course.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.GetOrderBean

class CourseBoughtAdapter(list : List<GetOrderBean>) : CommonAdapter<GetOrderBean>(R.layout.item_course_bought, list){
    override fun convert(helper: BaseViewHolder, item: GetOrderBean?) {
        item?.run {
            helper.getView<SimpleDraweeView>(R.id.imageView).setImageURI(coverPictureSmall)
            // The description row is shown when either author field is non-empty and hidden
            // otherwise, so author "A" with an empty title shows "A · ".
            helper.setText(R.id.tv_title, title)
                .setText(R.id.tv_desc, "$author · $authorTitle")
                .setGone(R.id.tv_desc, author.isNotEmpty() || authorTitle.isNotEmpty())
        }
    }
}
