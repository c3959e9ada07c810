package com.ixtanex.kangarooread.device.activity

import com.ixtanex.kangarooread.device.entity.RecordAudio
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment

/**
 * Confirming the skip makes the tapped page current; cancel stays on the current page.
 */
internal class SkipPageListener(private val activity: RecordBookActivity, private val item: RecordAudio) : CommonDialogFragment.OnEnterListener {
    override fun onClickOk() {
        // The switch itself happens in onBookPageCheck; this listener only forwards the tapped
        // page.
        activity.onBookPageCheck(item)
    }

    override fun onClickCancel() {
    }
}
