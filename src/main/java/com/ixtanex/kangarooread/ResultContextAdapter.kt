/*
 * Styles each text entry of a block as one TextView, using the entry's content, color string and
 * size.
 */
package com.ixtanex.kangarooread

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.member.entity.AppContextVo

class ResultContextAdapter(list: List<AppContextVo>) :
    CommonAdapter<AppContextVo>(R.layout.item_result_child, list) {
    override fun convert(holder: BaseViewHolder, item: AppContextVo?) {
        item?.let {
            holder.setText(R.id.tv_context, it.content)
                .setTextColor(R.id.tv_context, Color.parseColor(it.color))
            // The textSize setter treats the value as sp.
            holder.getView<TextView>(R.id.tv_context).textSize = it.size.toFloat()
        }
    }

}
