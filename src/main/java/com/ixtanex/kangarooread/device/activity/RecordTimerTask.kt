package com.ixtanex.kangarooread.device.activity

import java.util.TimerTask

/**
 * The recording clock, on the UI thread: the first tick (at once) puts the screen into its
 * recording state, each later one counts a second; a page is stopped at the 10-minute limit.
 */
internal class RecordTimerTask(private val activity: RecordBookActivity) : TimerTask() {
    /**
     * started belongs to this task, so each recording run needs a new task for its first tick to
     * set the recording UI.
     */
    private var started = false

    override fun run() {
        activity.runOnUiThread {
            // A tick queued before stopRecord finished the recording changes nothing.
            if (activity.status != RecordBookActivity.STATUS.IS_RECORDING) return@runOnUiThread
            if (!started) {
                started = true
                activity.setMediaUi(1)
                return@runOnUiThread
            }
            // The first tick adds no time, so seconds start counting one tick later.
            activity.seconds++
            activity.haveNewRecords = true
            activity.setRecordingTime()
            // stopRecord is called only at the limit. The UI changes only if it reports success.
            if (activity.seconds >= MAX_SECONDS && activity.stopRecord()) {
                activity.setMediaUi(2)
            }
        }
    }

    companion object {
        // 每页录制时长最多10分钟
        private const val MAX_SECONDS = 600
    }
}
