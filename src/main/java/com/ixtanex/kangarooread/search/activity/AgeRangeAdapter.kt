/*
 * Binds each age-range string to a pill label. The label's background colour cycles through four
 * colours by row position, and the text gets the 岁 suffix appended.
 */
package com.ixtanex.kangarooread.search.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter

class AgeRangeAdapter(
    data: List<String>?
) : CommonAdapter<String>(
    R.layout.item_baby_age_range,
    data
) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        // Null items bind nothing, so the recycled view keeps whatever it showed last.
        item?.let {

            // mutate() gives this view its own copy of the drawable, so setting the colour does
            // not change other labels that share the background resource.
            val gradientDrawable: GradientDrawable = helper.getView<TextView>(R.id.tv_age_range).background
                .mutate() as GradientDrawable

            // The position modulo 4 picks the branch: positions 0, 4 and 8 take the first, 1 and 5
            // the second, 2 and 6 the third, and 3 and 7 fall to else. For example, position 6
            // matches (6 - 2) % 4 == 0.
            when {
                helper.layoutPosition % 4 == 0 -> {
                    gradientDrawable.setColor(Color.parseColor("#FDEEB7"))
                }
                (helper.layoutPosition - 1) % 4 == 0 -> {
                    gradientDrawable.setColor(Color.parseColor("#FFD554"))
                }
                (helper.layoutPosition - 2) % 4 == 0 -> {
                    gradientDrawable.setColor(Color.parseColor("#FE9706"))
                }
                else -> {
                    gradientDrawable.setColor(Color.parseColor("#FE5702"))
                }
            }

            // Only cells whose adapterPosition is a multiple of 4 get the darker text colour;
            // every other cell uses white text.
            helper
                .setText(R.id.tv_age_range, "${it}岁")
                .setTextColor(
                    R.id.tv_age_range,
                    if (helper.adapterPosition % 4 == 0) Color.parseColor("#E78B0B") else Color.WHITE
                )
        }
    }
}
