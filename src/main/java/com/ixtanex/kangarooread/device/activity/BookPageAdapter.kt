package com.ixtanex.kangarooread.device.activity

import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.CommonAdapter
import com.ixtanex.kangarooread.device.entity.RecordAudio

/**
 * The page strip: each page's thumbnail and number, a frame on the current page, and a mark on
 * pages that have audio in the current mode (1 recorded, 2 story, 3 interactive).
 */
internal class BookPageAdapter(private val activity: RecordBookActivity) : CommonAdapter<RecordAudio>(R.layout.item_record_book_page, ArrayList()) {
    override fun convert(helper: BaseViewHolder, item: RecordAudio?) {
        item ?: return
        // mRecordAudio is set only after the first page list arrives.
        val current = runCatching { activity.mRecordAudio }.getOrNull()
        helper.getView<SimpleDraweeView>(R.id.sd_page).setImageURI(item.thumbnail ?: item.image ?: "")
        // Page numbers start at 1, so position 0 shows "1".
        helper.setText(R.id.tv_page, (helper.adapterPosition + 1).toString())
            .setGone(R.id.v_current, item == current)
            .setGone(R.id.iv_recorded, when (activity.mode) {
                // Mode 1 checks the recording, mode 2 the story audio, and any other mode the
                // interactive audio.
                1 -> item.isRecorded()
                2 -> item.storyAudioUrl.isNotEmpty()
                else -> item.interactiveAudioUrl.isNotEmpty()
            })
    }
}
