/*
 * Popup that records audio into an MP3 file named audioName under the app's external "audio"
 * directory and shows the elapsed time. STATUS moves from START to IS_RECORDING to FINISH, with
 * IS_PAUSE set only by onPause. A java.util.Timer counts seconds on a background thread and posts
 * text updates to the main thread. The start button, the headless start and stop methods and the
 * dismiss listener all share the timer, the status and the recorder, and the finish button passes
 * seconds to the listener.
 */
package com.ixtanex.kangarooread.utils.popup

import android.Manifest
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.audio.MP3RecorderV2
import com.ixtanex.kangarooread.utils.permission.PermissionUtils
import com.yanzhenjie.permission.PermissionListener
import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import razerdp.basepopup.BasePopupWindow

class RecordPopup(
    context: Context ,
    listener : OnItemClickListener ,
    audioName : String
) : BasePopupWindow(context) {

    /**
     * Request code for the RECORD_AUDIO check; the start button and startTimerWithoutUI both use
     * it.
     */
    private val PERMISSIONS_AUDIO = 10001

    /**
     * Built on first use, so one recorder instance serves every later start, pause, resume and
     * stop, including a new recording after cancel.
     */
    private val mRecorder : MP3RecorderV2 by lazy {
        MP3RecorderV2(File(context.getExternalFilesDir("audio") ,
            audioName))
    }

    // 定时器 记录录音时长等
    private var timer : Timer? = null

    /**
     * Chooses the icon and visible views in setView, and decides whether a timer tick counts.
     */
    var status = STATUS.START

    /**
     * Reset to 0 on each start and raised once per tick only while IS_RECORDING, so paused time is
     * not counted; this value goes to the listener on finish.
     */
    var seconds : Int = 0

    /**
     * The keep-screen-on flag set here is cleared in the dismiss listener.
     */
    init {

        // 屏幕常亮
        keepScreenOn()

        // Acts as a toggle: in START it asks for permission and starts, in IS_RECORDING it stops,
        // and in other states it only refreshes the views.
        findViewById<View>(R.id.iv_record_start).setOnClickListener {
            if(status == STATUS.START){
                PermissionUtils(context).checkPermission(PERMISSIONS_AUDIO , Manifest.permission.RECORD_AUDIO , object : PermissionListener{
                    override fun onSucceed(requestCode : Int , grantPermissions : MutableList<String>) {
                        // 开始录音
                        startTimer()
                        // startTimer has already set IS_RECORDING, so this shows the stop icon
                        // once permission arrives.
                        setView()
                    }

                    override fun onFailed(requestCode : Int , deniedPermissions : MutableList<String>) {
                        AppUtil.showShort("权限授予失败")
                    }

                })
            }else if(status == STATUS.IS_RECORDING){
                // 结束录音
                stopTimer()
            }
            // Runs at once for every state, before any permission result; onSucceed refreshes the
            // views again afterwards.
            setView()
        }

        // Returns to START, so setView shows the start icon and "点击录音"; seconds is reset only when
        // startTimer next runs.
        findViewById<View>(R.id.tv_cancel_record).setOnClickListener {
            status = STATUS.START
            // 录完以后重新录制
            setView()
        }

        findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()

        }

        findViewById<View>(R.id.tv_finish_record).setOnClickListener {
            // The listener receives the length in seconds. The dismiss that follows calls
            // stopTimer, which does nothing once timer is null.
            listener.OnItemClick(seconds)
            dismiss()
        }

        // Runs on every dismissal, so a recording still in progress is stopped when the popup
        // closes.
        setOnDismissListener(object : OnDismissListener(){
            override fun onDismiss() {
                // 关闭录音
                stopTimer()
                // 取消屏幕常亮
                turnOffScreenOn()
            }
        })
    }

    /**
     * The null check means a second call during a recording does not start another timer or
     * recorder. The first tick comes after 1 s and later ticks every 1 s.
     */
    fun startTimer(){
        if(timer == null){
            seconds = 0
            status = STATUS.IS_RECORDING
            findViewById<TextView>(R.id.tv_record_time).text = "正在录音：${
                AppUtil.parseVideoTime(seconds*1000)
            }"
            timer = Timer()
            timer!!.schedule(object: TimerTask() {
                // Runs on the Timer thread; view changes are posted to the main dispatcher.
                override fun run() {
                    if(status == STATUS.IS_RECORDING){
                        seconds ++
                        GlobalScope.launch(Dispatchers.Main) {
                            findViewById<TextView>(R.id.tv_record_time).text = "正在录音：${
                                AppUtil.parseVideoTime(seconds*1000)
                            }"
                            // 最多录制半个小时
                            if(seconds >= 30*60){
                                // Reached when seconds reaches 30*60 = 1800 counted seconds, which
                                // is 30 minutes; the recording then stops and the views switch to
                                // the finished state.
                                stopTimer()
                                setView()
                            }
                        }
                    }
                }
            }, 1000, 1000)
            // 开始录音
            mRecorder.start()
        }
    }

    // 开始录音 没有UI交互
    fun startTimerWithoutUI(){
        // Same flow as startTimer after the permission check, but touches no views; at the 1800 s
        // cap it stops through stopTimerWithoutUI.
        PermissionUtils(context).checkPermission(PERMISSIONS_AUDIO , Manifest.permission.RECORD_AUDIO , object : PermissionListener{
            override fun onSucceed(requestCode : Int , grantPermissions : MutableList<String>) {
                // 开始录音
                if(timer == null){
                    seconds = 0
                    status = STATUS.IS_RECORDING
                    timer = Timer()
                    timer!!.schedule(object: TimerTask() {
                        override fun run() {
                            if(status == STATUS.IS_RECORDING){
                                seconds ++
                                GlobalScope.launch(Dispatchers.Main) {
                                    // 最多录制半个小时
                                    if(seconds >= 30*60){
                                        stopTimerWithoutUI()
                                    }
                                }
                            }
                        }
                    }, 1000, 1000)
                    // 开始录音
                    mRecorder.start()
                }
            }

            override fun onFailed(requestCode : Int , deniedPermissions : MutableList<String>) {
                AppUtil.showShort("权限授予失败")
            }

        })
    }

    fun isRecording() = status == STATUS.IS_RECORDING

    fun isPause() = status == STATUS.IS_PAUSE

    /**
     * The timer keeps firing, but ticks add nothing while status is IS_PAUSE.
     */
    fun onPause(){
        status = STATUS.IS_PAUSE
        mRecorder.pause()
    }

    /**
     * Ticks count again once status is back to IS_RECORDING.
     */
    fun onResume(){
        status = STATUS.IS_RECORDING
        mRecorder.resume()
    }

    /**
     * Acts only while a timer exists, so repeated calls do nothing. It stops the recorder, cancels
     * the timer and shows the final length.
     */
    fun stopTimer(){
        if (timer != null){
            mRecorder.stop()
            status = STATUS.FINISH
            timer!!.cancel()
            timer = null
            findViewById<TextView>(R.id.tv_record_time).text = "录音完成：${
                AppUtil.parseVideoTime(seconds*1000)
            }"
        }
    }

    // 不带UI的停止录音
    fun stopTimerWithoutUI(){
        // Same teardown as stopTimer without changing the time text.
        if (timer != null){
            mRecorder.stop()
            status = STATUS.FINISH
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * START shows the start icon, IS_RECORDING the stop icon, and IS_PAUSE or FINISH the finish
     * icon.
     */
    fun setView(){
        findViewById<ImageView>(R.id.iv_record_start).setImageResource( when(status){
            STATUS.START -> {
                R.mipmap.ic_start_record
            }
            STATUS.IS_RECORDING -> {
                R.mipmap.ic_stop_record
            }
            else -> {
                R.mipmap.ic_finish_record
            }
        })

        // Only START overwrites the time text; other states keep the text written by startTimer or
        // stopTimer.
        if(status == STATUS.START) findViewById<TextView>(R.id.tv_record_time).text = "点击录音"
        findViewById<View>(R.id.btn_close).visibility = if(status == STATUS.START) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_stoprecord).visibility = if(status == STATUS.IS_RECORDING) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_finish_layout).visibility = if(status == STATUS.FINISH) View.VISIBLE else View.GONE
    }

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_record)


    /**
     * Any exception is swallowed, so the popup still works if the window flag cannot be set.
     */
    private fun keepScreenOn(){
        try {
            context.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }catch (e : Exception){}
    }

    private fun turnOffScreenOn(){
        try {
            context.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }catch (e : Exception){}
    }

    enum class STATUS{
        START,
        IS_RECORDING,
        IS_PAUSE,
        FINISH
    }


}
