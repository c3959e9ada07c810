/*
 * Binds each non-null GetManagerBean row of the list screen into item_get_manager_list by filling
 * in its time range, its status text and background, its attendee count and its title.
 */
package com.ixtanex.kangarooread.member.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.GetManagerBean
import com.ixtanex.kangarooread.utils.date.DateUtils

class GetManagerListAdapter(list: List<GetManagerBean>) : CommonAdapter<GetManagerBean>(R.layout.item_get_manager_list, list) {
    override fun convert(helper: BaseViewHolder, item: GetManagerBean?) {
        item ?: return
        // Both ends use the month-day pattern joined by a hyphen; a count of 12 shows as "12人".
        helper.setText(R.id.tv_time, DateUtils.getDate2String(item.startTime, "MM月dd日") + "-" + DateUtils.getDate2String(item.endTime, "MM月dd日"))
                .setText(R.id.tv_status, item.statusStr)
                .setBackgroundRes(R.id.tv_status, item.statusBackgroundRes)
                .setText(R.id.tv_attend, "${item.count}人")
                .setText(R.id.tv_active_title, item.title)
    }
}
