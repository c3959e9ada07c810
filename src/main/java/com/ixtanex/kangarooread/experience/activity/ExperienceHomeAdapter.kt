/*
 * Binds each experience row, alternating a light and an orange style by adapter position. It
 * registers the row's button as a child click, which ExperienceHomeActivity handles.
 */
package com.ixtanex.kangarooread.experience.activity

import android.graphics.Color
import android.view.View

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.components.CustomButton
import com.ixtanex.kangarooread.experience.entity.ExperienceBean

class ExperienceHomeAdapter(list: MutableList<ExperienceBean>) :
    CommonAdapter<ExperienceBean>(R.layout.item_experience, list) {

    override fun convert(helper: BaseViewHolder, item: ExperienceBean?) {
        item?.apply {
            val layoutParams = helper.getView<View>(R.id.rl_link).layoutParams
            // adapterPosition counts the activity's single header, so the last item sits at
            // data.size and gets the shorter 25dp link area. For example, with 3 items at
            // positions 1 to 3, only position 3 is 25dp.
            layoutParams.height = ConvertUtils.dp2px(if (helper.adapterPosition != data.size) 42f else 25f)
            helper.getView<View>(R.id.rl_link).layoutParams = layoutParams
            // Even positions use the white background, dark text and white-bottomed button; odd
            // ones use orange with white text. So the first item after the header, at position 1,
            // is orange.
            helper.getView<CustomButton>(R.id.btn_shadow).setBackgroundRes(if (helper.adapterPosition % 2 == 0) R.mipmap.btn_shadow_yellow_with_white_bottom else R.mipmap.btn_shadow_yellow_with_orange_bottom)
            helper.getView<CustomButton>(R.id.btn_shadow).setText(btnTxt)
            helper
                .setBackgroundRes(R.id.rl_root, if (helper.adapterPosition % 2 == 0) R.mipmap.bg_shadow_white else R.mipmap.shadow_orange)
                .setTextColor(R.id.tv_title, if (helper.adapterPosition % 2 == 0) Color.parseColor("#353535") else Color.WHITE)
                .setTextColor(R.id.tv_content, if (helper.adapterPosition % 2 == 0) Color.parseColor("#666666") else Color.WHITE)
                .setImageResource(R.id.iv_mark, if (helper.adapterPosition % 2 == 0) R.mipmap.icon_mark else R.mipmap.icon_mark_dark)
                .setText(R.id.tv_title, title).setText(R.id.tv_content, content)
                .addOnClickListener(R.id.btn_shadow)
        }
    }

}
