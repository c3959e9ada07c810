/*
 * Binds each ExperienceDetailBean into an item_experience_detail row. The row shows the remark as
 * the title, createTime formatted as a date-time, and the process value with its sign, colored by
 * that sign.
 */
package com.ixtanex.kangarooread.member.activity

import android.graphics.Color

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.ExperienceDetailBean
import com.ixtanex.kangarooread.utils.date.DateUtils

class ExperienceDetailAdapter(list: List<ExperienceDetailBean>): CommonAdapter<ExperienceDetailBean>(R.layout.item_experience_detail,list) {

    override fun convert(helper: BaseViewHolder, item: ExperienceDetailBean?) {
        item?.run {
            helper.setText(R.id.tv_title,remark)//描述
                .setText(R.id.tv_time,DateUtils.getDate2String(createTime,"yyyy-MM-dd HH:mm "))//日期
                .setText(R.id.tv_process,(if (process >= 0) "+" else "") + process)//增加或者减少的经验
                .setTextColor(R.id.tv_process, Color.parseColor(if(process > 0) "#FF5454" else "#FFBD34"))
        }
    }
}
