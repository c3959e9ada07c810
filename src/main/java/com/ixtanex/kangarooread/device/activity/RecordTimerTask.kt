package com.ixtanex.kangarooread.device.activity

import java.util.TimerTask

/**
 * Counts the recording seconds once a second on the UI thread; a page is stopped at the
 * 10-minute limit.
 */
internal class RecordTimerTask(private val activity: RecordBookActivity) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            activity.seconds++
            activity.haveNewRecords = true
            activity.setRecordingTime()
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
