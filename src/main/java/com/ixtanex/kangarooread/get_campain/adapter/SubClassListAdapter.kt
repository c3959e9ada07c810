/*
 * Lists a subclass's audio tracks and marks the row at currentIndex with highlighted colors and
 * background. Which of the three state views a row shows depends on isInList, currentIndex and the
 * playback status. The owner updates these through the three setters as playback changes.
 */
package com.ixtanex.kangarooread.get_campain.adapter

import android.graphics.Color
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.get_campain.entity.SubClassAudioBean
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.fresco.showGifImage
import com.ixtanex.kangarooread.utils.video.VideoStatus

class SubClassListAdapter : CommonAdapter<SubClassAudioBean>(
    R.layout.item_subclass_audio,
    ArrayList()
) {
    /**
     * Index of the highlighted row, compared with adapterPosition; starts at the first row.
     */
    private var currentIndex = 0
    private var status = VideoStatus.IDLE
    private var isInList = false

    override fun convert(helper: BaseViewHolder, item: SubClassAudioBean?) {
        if (item == null) return
        // With isInList false, only row 0 gets tv_idle and no row gets the play or pause
        // indicator. With isInList true, currentIndex 2 and status ISPAUSE, row 2 shows tv_pause
        // alone and every other row shows none of the three.
        helper.setGone(R.id.left, helper.adapterPosition == 0)
            .setText(R.id.title, item.audioTitle)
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
            .setGone(
                R.id.iv_playing,
                isInList && helper.adapterPosition == currentIndex && status == VideoStatus.ISPLAY
            )
            .setGone(
                R.id.tv_pause,
                isInList && helper.adapterPosition == currentIndex && status == VideoStatus.ISPAUSE
            )
            .setGone(
                R.id.tv_idle,
                (!isInList && helper.adapterPosition == 0) || (isInList && helper.adapterPosition == currentIndex
                        && status == VideoStatus.IDLE)
            )

        // The animated icon is loaded on every bind, whether or not iv_playing is visible.
        showGifImage(
            helper.getView<SimpleDraweeView>(R.id.iv_playing),
            "res://com.ixtanex.kangarooread/${R.drawable.ic_com_bfz_navigation_audio}",
            ConvertUtils.dp2px(16f),
            ConvertUtils.dp2px(17f)
        )
    }

    /**
     * Rebinds all rows so that both the old and the new current row repaint their colors.
     */
    fun setCurrentIndex(currentIndex: Int) {
        this.currentIndex = currentIndex
        notifyDataSetChanged()
    }

    fun setStatus(status: VideoStatus) {
        this.status = status
        notifyDataSetChanged()
    }

    /**
     * Only stores the flag without notifying, so it takes effect on the next rebind, such as the
     * one triggered by setCurrentIndex or setStatus.
     */
    fun isInList(isInList: Boolean) {
        this.isInList = isInList
    }
}
