/*
 * Refreshes an activity's seek bar and elapsed-time label once a second from the MusicService
 * singleton. Sending message 10001 starts the loop. Each time it is handled, it reschedules itself
 * while the service is playing or preparing. The loop ends when neither holds or when the activity
 * has been garbage-collected.
 */
package com.ixtanex.kangarooread.utils.handler

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.widget.SeekBar
import android.widget.TextView

import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.audio.MusicService
import com.ixtanex.kangarooread.utils.date.DateUtils

import java.lang.ref.WeakReference

class AudioHandler(activity: Activity) : Handler() {

    /**
     * A weak reference, so queued delayed messages do not keep a finished activity alive.
     */
    private val mActivity: WeakReference<Activity> = WeakReference(activity)

    @SuppressLint("SetTextI18n")
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (mActivity.get() == null)
            return
        val activity: Activity? = mActivity.get()
        when (msg.what) {
            10001 -> if (MusicService.getInstance().isPlaying || MusicService.getInstance().isPreparing) {
                activity!!.findViewById<SeekBar>(R.id.seek_bar).progress = MusicService.getInstance().currentPosition
                // The label gets the position divided by 1000. For example, 65000 becomes 65,
                // which is passed to formatTimeS as seconds.
                activity.findViewById<TextView>(R.id.tv_current_position).text = DateUtils.formatTimeS((MusicService.getInstance().currentPosition / 1000).toLong())
                sendEmptyMessageDelayed(10001, 1000)
            }
        }
    }

}
