/*
 * Binds each DateBean cell of the check-in calendar grid. The cell shows the day number, or 今天 for
 * today but only while the activity displays the current month and year. It shows one background
 * shape chosen by bg, and colours the text light grey outside the shown month, white on days with
 * a record, orange for today and dark grey otherwise.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.graphics.Color

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.read_book.entity.DateBean

class CalendarAdapter(private val activity: ReadStatisticsV2Activity, list: List<DateBean>) : CommonAdapter<DateBean>(R.layout.item_calendar_v2, list) {
    override fun convert(helper: BaseViewHolder, item: DateBean?) {
        if (item != null) {
            helper.setText(R.id.tv_day, if (item.isToday && activity.isCurrentMonth() && activity.isCurrentYear()) "今天" else item.day)
                    .setGone(R.id.bg_oval, item.bg == 1)
                    .setGone(R.id.bg_oval_left, item.bg == 0)
                    .setGone(R.id.bg_oval_right, item.bg == 2)
                    .setGone(R.id.bg_all, item.bg == 3)
                    .setTextColor(R.id.tv_day, if (!item.isCurMonth) Color.parseColor("#D0D0D0")
                    else if (item.dailyRecordBean.id != 0) Color.WHITE else Color.parseColor(if (item.isToday && activity.isCurrentMonth() && activity.isCurrentYear()) "#FFAE06" else "#666666"))
        }
    }
}
