/*
 * Binds each BabyCourseBean into an item_baby_course row: title, suggestion as the price text,
 * description, cover image URI, and a background picked by isSelected. Selected rows get the
 * outlined background and others the plain white one, which is how the activity's single selection
 * becomes visible.
 */
package com.ixtanex.kangarooread.member.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.BabyCourseBean

/**
 * 选择孩子新手村课程
 */
class ChooseBabyCourseAdapter(list: MutableList<BabyCourseBean>) :
        CommonAdapter<BabyCourseBean>(R.layout.item_baby_course, list) {

    override fun convert(helper: BaseViewHolder, item: BabyCourseBean?) {
        // A null item binds nothing, so the recycled row keeps whatever it showed before.
        item?.let {
            helper.setText(R.id.tvTitle, it.title)
                    .setText(R.id.tvPrice, it.suggestion)
                    .setText(R.id.tvDes, it.description)
                    .setBackgroundRes(R.id.background,
                            if (it.isSelected) R.drawable.bg_stroke_f7b500_20dp
                            else R.drawable.bg_white_20dp)
            helper.getView<SimpleDraweeView>(R.id.sdImg).setImageURI(it.coverImg)
        }
    }

}
