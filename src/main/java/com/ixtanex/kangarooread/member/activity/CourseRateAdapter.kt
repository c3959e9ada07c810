/*
 * Binds each CourseRateBean row by formatting its time as month-day hour:minute and showing its
 * des text; it also shows a supervise-comment marker only when type is 2 and postId is nonzero.
 */
package com.ixtanex.kangarooread.member.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.CourseRateBean
import com.ixtanex.kangarooread.utils.date.DateUtils

class CourseRateAdapter (list: List<CourseRateBean>) : CommonAdapter<CourseRateBean>(R.layout.item_learning_rate, list) {
    override fun convert(helper: BaseViewHolder, item: CourseRateBean?) {
        item?.let {
            // adapterPosition counts header rows, so subtracting headerLayoutCount gives the data
            // index, and the top line is hidden only on index 0.
            helper.setGone(R.id.top_line,helper.adapterPosition - headerLayoutCount != 0)
                .setText(R.id.time, DateUtils.getDate2String(it.time, "MM月dd日 HH:mm"))
                .setText(R.id.des,it.des)
                .setGone(R.id.supervise_comment,it.type == 2 && it.postId != 0)
        }
    }

}
