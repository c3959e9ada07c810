/*
 * Binds each LocalCircleBean to a row showing cover, name, member and post counts, and a
 * description. A join button's label, text colour and background are all chosen from isApplied:
 * grey "joined" styling when true, yellow outlined "join" styling when false. No click handling is
 * set here.
 */
package com.ixtanex.kangarooread.circle.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.map.entity.LocalCircleBean

class SameCityCircleAdapter : CommonAdapter<LocalCircleBean>(
    R.layout.item_same_city_circle, mutableListOf()
) {
    override fun convert(helper: BaseViewHolder, item: LocalCircleBean?) {
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.sdv_circle_cover).setImageURI(it.image)
            helper.setText(R.id.tv_circle_name, it.title)
                .setText(
                    R.id.tv_circle_info, "${it.enrollCount}人已加入 ·  ${it.postCount}篇帖子"
                ).setText(R.id.tv_circle_desc, it.desc)
                .setText(R.id.tv_attend_btn, if (it.isApplied) "已加入" else "加入")
                .setTextColor(
                    R.id.tv_attend_btn,
                    Color.parseColor(if (it.isApplied) "#BCBCBC" else "#FFBD34")
                )
                .setBackgroundRes(
                    R.id.tv_attend_btn, if (it.isApplied)
                        R.drawable.bg_f3f3f3_13dp
                    else R.drawable.bg_stroke_ffbd34_12dp
                )
        }
    }

}
