package com.ixtanex.kangarooread.device.activity

import com.ixtanex.kangarooread.device.entity.RecordAudio
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

/**
 * After the recording notes are confirmed, pages that still have a locally cached recording from
 * an earlier visit get it back, so recording continues where it stopped.
 */
internal class ShowDialogListener(private val pData: List<RecordAudio>, private val activity: RecordBookActivity) : CommonDialogFragment.OnEnterListener {
    override fun onClickOk() {
        // When no page has a cache, nothing is restored or redrawn.
        if (!activity.cacheExist(pData)) return
        pData.forEach {
            // Pages recorded on the server keep their uploaded audio.
            if (!it.isRecorded() && activity.singleAudioCacheExist(it)) {
                it.audioList.add(activity.getSingleAudioCacheFile(it).path)
            }
        }
        // Marks the book as changed, then redraws the progress and re-checks the current page so
        // it picks up the restored audio.
        activity.haveNewRecords = true
        activity.setRecordProgress()
        activity.onBookPageCheck(activity.mRecordAudio)
    }

    override fun onClickCancel() {
    }
}
