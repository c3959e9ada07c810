/*
 * Binds each ActivityBean to an item_activity row with cover, status-or-price label, city, title,
 * time, distance and an optional struck-through original price. One text view carries either a
 * status or the price, and its colour is also chosen from the activityFinish and enrollFinish
 * flags.
 */
package com.ixtanex.kangarooread.circle.adapter

import android.graphics.Color
import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.ActivityBean
import com.ixtanex.kangarooread.utils.AppUtil

class ActivityListAdapter : CommonAdapter<ActivityBean>(R.layout.item_activity, mutableListOf()) {
    override fun convert(helper: BaseViewHolder, item: ActivityBean?) {
        item?.let {
            helper.getView<SimpleDraweeView>(R.id.image).setImageURI(it.image)
            // The when checks finished activity first, then finished enrollment, then a zero
            // price, so an item with both flags set reads as activity ended.
            helper.setGone(R.id.ll_free, false).setGone(R.id.tv_money, true).setText(
                R.id.tv_money, when {
                    it.activityFinish -> "活动已结束"
                    it.enrollFinish -> "报名已结束"
                    it.payAmount == 0f -> "免费"
                    else -> "¥${AppUtil.subZeroAndDot(it.payAmount.toString())}"
                }
            ).setTextColor(
                R.id.tv_money, if (it.activityFinish || it.enrollFinish)
                    Color.parseColor("#999999")
                else Color.parseColor("#FFBD34")
            ).setText(R.id.tv_area, it.city)
                .setGone(R.id.tv_area, it.city.isNotEmpty())
                .setText(R.id.tv_title, it.title)
                .setText(R.id.tv_time, it.timeStr)
                .setText(R.id.tv_distance, "距我${it.distance}")
                .setGone(
                    R.id.ll_original_price,
                    !it.activityFinish && !it.enrollFinish && it.payAmount != 0f && it.originPrice != 0f
                )
                .setText(
                    R.id.tv_original_price,
                    "¥${AppUtil.subZeroAndDot(it.originPrice.toString())}"
                )
            // Draws the original price crossed out.
            helper.getView<TextView>(R.id.tv_original_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

}
