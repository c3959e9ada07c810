/*
 * Binds each cereal record to a list row, showing its remark, time and signed amount.
 */
package com.ixtanex.kangarooread.cereal.activity

import android.graphics.Color

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.cereal.entity.CerealRecordBean
import com.ixtanex.kangarooread.utils.AppUtil

class CerealDetailAdapter(list: List<CerealRecordBean>) : CommonAdapter<CerealRecordBean>(R.layout.item_cereal_detail, list) {
    override fun convert(helper: BaseViewHolder, item: CerealRecordBean?) {
        item?.let {
            // A null item skips binding, so the row keeps whatever it showed before. Operation 0
            // gets a minus sign and one colour, and any other value gets a plus sign and another.
            // The amount is passed through AppUtil.subZeroAndDot before display.
            helper.setText(R.id.tv_title, it.remark)
                .setText(R.id.tv_topic_info, it.time)
                .setText(R.id.tv_cereal_num, if (it.operation == 0) "-" + AppUtil.subZeroAndDot(it.amount.toString()) else "+" + AppUtil.subZeroAndDot(it.amount.toString()))
                .setTextColor(R.id.tv_cereal_num, Color.parseColor(if (it.operation == 0) "#FFBD34" else "#FF5454"))
        }
    }

}
