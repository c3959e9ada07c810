/*
 * Binds the week of check-in days shown in the companion header. Each cell takes its weekday label
 * from its position, and its colors and background from whether that day was checked in or is
 * today. Its icon appears only on checked-in days, using the story-time image when inStoryTime is
 * set.
 */
package com.ixtanex.kangarooread.read_book.fragment

import android.graphics.Color
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.read_book.entity.DailyItemBean

/**
 * DESCRIPTION： 一周打卡日历适配器
 */
class DailyAdapter(
    list: MutableList<DailyItemBean>
) : CommonAdapter<DailyItemBean>(R.layout.item_daily, list) {

    override fun convert(helper: BaseViewHolder, item: DailyItemBean?) {
        item?.apply {
            // Positions 0 to 5 run from Monday to Saturday; position 6 and anything beyond is
            // labelled Sunday.
            helper.setText(R.id.tv_daily, when (helper.adapterPosition) {
                0 -> "周一"
                1 -> "周二"
                2 -> "周三"
                3 -> "周四"
                4 -> "周五"
                5 -> "周六"
                else -> "周日"
            })
                    .setBackgroundRes(R.id.tv_daily, if (haveClockIn) R.mipmap.bg_daily_orange else R.mipmap.bg_daily_white)
                    .setTextColor(R.id.tv_daily, if (haveClockIn) Color.WHITE else if (inToday) Color.parseColor("#FF8811") else Color.parseColor("#CECED6"))
                    .setText(R.id.tv_date, if (inToday) "今天" else dateStr)
                    .setTextColor(R.id.tv_date, if (inToday && !haveClockIn) Color.parseColor("#FF8811") else Color.WHITE)
                    .setGone(R.id.iv_title, haveClockIn)
                    .setImageResource(R.id.iv_title, if (inStoryTime) R.mipmap.ic_daily_in_story_time else R.mipmap.ic_daily_have_clock_in)
        }
    }
}
