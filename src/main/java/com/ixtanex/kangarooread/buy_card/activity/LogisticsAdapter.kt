/*
 * Binds each shipping record to a timeline row. The row at adapter position 0 is drawn as the
 * latest event, with a 15dp dot and the darker text colour, while every other row gets a 5dp dot
 * and the lighter colour. After layout, the vertical line is sized to the row body's height so
 * that it spans the whole row.
 */
package com.ixtanex.kangarooread.buy_card.activity

import android.graphics.Color
import android.text.TextUtils
import android.view.View

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.buy_card.entity.ShippingDataBean

/**
 * 描述：物流详情BaseQuickAdapter
 */
class LogisticsAdapter(list: List<ShippingDataBean>) :
    CommonAdapter<ShippingDataBean>(R.layout.item_logistics, list) {

    override fun convert(helper: BaseViewHolder, item: ShippingDataBean?) {
        item?.let {
            helper.setText(R.id.tv_info, item.context)
                .setText(R.id.tv_datetime, item.time)
                .setGone(R.id.tv_datetime, !TextUtils.isEmpty(item.time))
                .setBackgroundRes(R.id.dot, if (helper.adapterPosition == 0) {
                    R.drawable.round_big_logistics
                } else {
                    R.drawable.round_small_logistics
                })
                .setTextColor(R.id.tv_info, if (helper.adapterPosition == 0) {
                    Color.parseColor("#FF461C00")
                } else {
                    Color.parseColor("#FFCECECE")
                })
                .setTextColor(R.id.tv_datetime, if (helper.adapterPosition == 0) {
                    Color.parseColor("#FF461C00")
                } else {
                    Color.parseColor("#FFCECECE")
                })
            val margin = helper.getView<View>(R.id.dot).layoutParams
            margin.width = if (helper.adapterPosition == 0) {
                ConvertUtils.dp2px(15f)
            } else {
                ConvertUtils.dp2px(5f)
            }
            // Height copies width to keep the dot square, for example 15dp by 15dp on the first
            // row and 5dp by 5dp on the others.
            margin.height = margin.width
            helper.getView<View>(R.id.dot).layoutParams = margin
            val view = helper.getView<View>(R.id.ll_body)
            // 布局完成后让竖线与条目等高
            view.post {
                val marginVertical = helper.getView<View>(R.id.vertical).layoutParams
                marginVertical.width = ConvertUtils.dp2px(2f)
                marginVertical.height = helper.getView<View>(R.id.ll_body).height
                helper.getView<View>(R.id.vertical).layoutParams = marginVertical
            }
        }
    }
}
