/*
 * Binds each draft to an item_draft row, showing its title, body, update time and a marker for
 * drafts kept only on the device, plus at most one media preview. The delete and edit buttons are
 * registered as child clicks so the list screen's item-child listener receives them. Per the
 * helper library's convention, setGone shows a view when its flag is true and hides it when false.
 */
package com.ixtanex.kangarooread.drafts.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.drafts.entity.DraftBean
import com.ixtanex.kangarooread.utils.date.DateUtils

class DraftAdapter(list: MutableList<DraftBean>) : CommonAdapter<DraftBean>(R.layout.item_draft, list) {

    override fun convert(helper: BaseViewHolder, item: DraftBean?) {
        // A null item returns without touching the row, so the recycled holder keeps whatever it
        // showed before.
        item?.let {
            helper.addOnClickListener(R.id.btn_delete)
                .addOnClickListener(R.id.btn_edit)
                .setText(R.id.tv_draft_title, it.title)
                .setGone(R.id.tv_draft_title, it.title.isNotEmpty())
                .setText(R.id.tv_draft_content, it.content)
                .setGone(R.id.tv_draft_content, it.content.isNotEmpty())
                .setText(R.id.tv_draft_time, DateUtils.getDate2String(it.updateTime, "yyyy-MM-dd HH:mm"))
                .setGone(R.id.tv_local_cache, it.isLocalCache)
            // Media is picked in a fixed priority: audio, then video, then images. For example, a
            // draft with audio and two images gets the audio panel with the first image as its
            // cover, and the image cover view stays hidden.
            if (it.audioList.isNotEmpty()) {
                helper.setGone(R.id.ll_draft_audio, true)
                    .setGone(R.id.iv_draft_video_tag, false)
                    .setGone(R.id.sd_draft_cover, false)
                    .setGone(R.id.fl_end, true)
                if (it.imageList.isNotEmpty()) {
                    helper.getView<SimpleDraweeView>(R.id.sd_audio_cover).setImageURI(it.imageList[0])
                } else {
                    helper.getView<SimpleDraweeView>(R.id.sd_audio_cover).setImageResource(R.mipmap.ic_default_kangaroo)
                }
            } else if (it.videoList.isNotEmpty()) {
                helper.setGone(R.id.ll_draft_audio, false)
                    .setGone(R.id.iv_draft_video_tag, true)
                    .setGone(R.id.sd_draft_cover, true)
                    .setGone(R.id.fl_end, true)
                helper.getView<SimpleDraweeView>(R.id.sd_draft_cover).setImageURI(it.videoList[0].coverUrl)
            } else if (it.imageList.isNotEmpty()) {
                helper.setGone(R.id.ll_draft_audio, false)
                    .setGone(R.id.iv_draft_video_tag, false)
                    .setGone(R.id.sd_draft_cover, true)
                    .setGone(R.id.fl_end, true)
                helper.getView<SimpleDraweeView>(R.id.sd_draft_cover).setImageURI(it.imageList[0])
            } else {
                // With no media at all, only fl_end is hidden; the audio panel, video tag and
                // cover keep their previous visibility.
                helper.setGone(R.id.fl_end, false)
            }
        }
    }

}
