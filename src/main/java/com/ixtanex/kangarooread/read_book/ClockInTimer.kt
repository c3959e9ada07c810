/*
 * A single shared ClockInTimer watches a reading check-in session. startTimer takes a wake lock
 * and runs a task every second. If that task counts past TOTAL_TIME, it sends an incomplete
 * check-in message and a cancel request for the record, then stops itself. A successful reply to
 * the message shows a notification, and tapping it broadcasts to NotifyClickReceiver. When the
 * session ends normally, the caller must call cancelTimer to release the lock and stop the Timer.
 */
package com.ixtanex.kangarooread.read_book

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.ArrayMap
import androidx.core.app.NotificationCompat
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.course.broadcast.NotifyClickReceiver
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.Logs
import com.umeng.socialize.utils.ContextUtil
import java.util.Timer
import java.util.TimerTask

class ClockInTimer {
    /**
     * 检查时间的timer
     */
    private var timer = Timer()

    /**
     * 记录时间点
     */
    private var time = 0

    /**
     * 总时间限制
     */
    private val TOTAL_TIME = 120

    private var recordId = 0


    companion object {
        /**
         * The lazy block runs once on first access, under a lock, so every caller gets the same
         * ClockInTimer.
         */
        val instance: ClockInTimer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ClockInTimer()
        }
        /**
         * The rename is needed because the instance property already produces a JVM getter named
         * getInstance, and the two signatures would clash.
         */
        @JvmName("instanceOf") fun getInstance() = instance
    }


    /**
     * Reports an incomplete check-in to SEND_UN_COMPLETE_CLOCK_MSG.
     */
    private fun cancelClockIn() {
        val map: MutableMap<String, Any> = ArrayMap()
        map["type"] = 70
        RequestHelper.doBaseRequest(
                ContextUtil.getContext(),
                0,
                map,
                null,
                Urls.SEND_UN_COMPLETE_CLOCK_MSG,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        // The notification is shown only after the server accepts the message. A
                        // failed request shows nothing.
                        setNotification()
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {

                    }

                }
        )
    }

    private fun clockInCancel(recordId: Int) {
        // A recordId of 0 means there is no record, so no cancel request is sent.
        if (recordId == 0)
            return
        val map: MutableMap<String, Any> = ArrayMap()
        map["isCancelBySelf"] = true
        // The record id goes in the string array argument, and the body carries only
        // isCancelBySelf. The reply and any failure are both ignored.
        RequestHelper.doBaseRequest(
                ContextUtil.getContext(),
                0,
                map,
                arrayOf(recordId.toString()),
                Urls.CLOCK_IN_CANCEL,
                object : RequestHelper.OnDataBack<Boolean> {
                    override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {

                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {

                    }

                }
        )
    }


    /**
     * 开启检查
     */
    fun startTimer(recordId: Int) {
        Logs.e("timer", "start timer")
        WakeLockManager.instance.acquireWakeLock()
        this.recordId = recordId
        // The counter is reset so a restarted session gets the full limit again.
        time = 0
        // A fresh Timer is needed because a cancelled java.util.Timer throws if it is scheduled
        // again.
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // The counter is updated on the Timer's own thread.
                time++
                Logs.e("ClockInTimer", "time:$time")
                // The first tick runs 1 s after start and sets time to 1. With TOTAL_TIME at 120,
                // the limit is crossed at time 121, about 121 s in.
                if (time > TOTAL_TIME) {
                    Logs.e("ClockInTimer", "发通知")
                    cancelClockIn()
                    // This uses the recordId captured from startTimer's parameter.
                    clockInCancel(recordId)
                    // This cancels only the TimerTask, so the Timer is left until cancelTimer is
                    // called.
                    cancel()
                    Logs.e("ClockInTimer", "cancel")
                }
            }
        }, 1000, 1000)
    }

    /**
     * 停止检查
     */
    fun cancelTimer() {
        Logs.e("timer", "cancel timer")
        WakeLockManager.instance.releaseWakeLock()
        // Timer.cancel may be called again after the task has stopped itself.
        timer.cancel()
    }


    /**
     * 取消打卡的弹窗
     */
    fun setNotification() {
        // The channel id "clockin" must match the channel created below.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(ContextUtil.getContext(), "clockin")
                .setSmallIcon(R.mipmap.icon)
                .setAutoCancel(true)
                .setTicker("伴读打卡被中断，打卡期间请保持屏幕常亮，不要切出程序。")
                .setContentIntent(createIntent())
                .setContentTitle("好奇说绘本")
                .setContentText("伴读打卡被中断，打卡期间请保持屏幕常亮，不要切出程序。")
                .setPriority(Notification.PRIORITY_DEFAULT)
        val notification: Notification = builder.build()
        val manager: NotificationManager? = ContextUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (manager != null) {
            // Notification channels exist only from API 26. Creating the same channel again leaves
            // it as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                        NotificationChannel("clockin", "clockin", NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
            // Reusing id 2 replaces any earlier interruption notification instead of adding a new
            // one.
            manager.notify(2, notification)
        }
    }



    private fun createIntent(): PendingIntent {
        val intent = Intent()
        intent.setClass(ContextUtil.getContext(), NotifyClickReceiver::class.java)
        intent.action = "com.ixtanex.kangaroo.clockin"
        return when {
            // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent that has the same request code
            // and intent. FLAG_IMMUTABLE exists from API 23 and is required on API 31 and above.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> PendingIntent.getBroadcast(ContextUtil.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            else -> PendingIntent.getBroadcast(ContextUtil.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }
    }


}
