/*
 * Lists a subclass's videos using the same row layout as the audio list and highlights the row at
 * currentIndex. Unlike the audio list, it tracks no playback status. Each bind forces fixed sizes
 * on the row body and its side views.
 */
package com.ixtanex.kangarooread.get_campain.adapter

import android.graphics.Color
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.SubClassVideoBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.date.DateUtils

class SubClassVideoListAdapter : CommonAdapter<SubClassVideoBean>(
    R.layout.item_subclass_audio,
    ArrayList()
) {

    private var currentIndex = 0

    override fun convert(helper: BaseViewHolder, item: SubClassVideoBean?) {
        if (item == null) return
        // Logs every bind with its position under the "debug" tag.
        Logs.loge("debug", "convert${helper.adapterPosition}")
        helper.setGone(R.id.left, helper.adapterPosition == 0)
            .setText(R.id.title, item.videoTitle)
            .setText(R.id.tv_time, DateUtils.formatTimeS(item.duration.toLong()))
            .setTextColor(
                R.id.title, if (helper.adapterPosition == currentIndex) Color.parseColor("#F7B500")
                else Color.parseColor("#333333")
            )
            .setTextColor(
                R.id.tv_time, if (helper.adapterPosition == currentIndex) Color.parseColor("#F7B500")
                else Color.parseColor("#999999")
            )
            .setBackgroundRes(
                R.id.rl_body, if (helper.adapterPosition == currentIndex) R.drawable.bg_fef7e5_4dp
                else R.drawable.bg_f7f7f7_4dp
            )
        // The body is set to 151dp by 88dp and the left and right views to 20dp and 12dp at the
        // same height. Because this happens on every bind, each recycled row gets these sizes
        // whatever the shared layout declares.
        AppUtil.resizeView(helper.getView(R.id.rl_body), SizeUtils.dp2px(151f), SizeUtils.dp2px(88f))
        AppUtil.resizeView(helper.getView(R.id.left), SizeUtils.dp2px(20f), SizeUtils.dp2px(88f))
        AppUtil.resizeView(helper.getView(R.id.right), SizeUtils.dp2px(12f), SizeUtils.dp2px(88f))
    }

    /**
     * A full refresh, so that both the previous and the new current row repaint.
     */
    fun setCurrentIndex(currentIndex: Int) {
        this.currentIndex = currentIndex
        notifyDataSetChanged()
    }
}
