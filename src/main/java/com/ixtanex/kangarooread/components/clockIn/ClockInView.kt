/*
 * Shows a timed clock-in mission as three buttons (start, stop and complete), a minute and second
 * clock, and a progress bar with a finish marker and a maximum marker. Tapping start asks the
 * server to open a record; when the listener's mode is 2, storage and microphone checks come
 * first. After that, a one-second Timer either counts a second locally or fetches the count from
 * the server, and each value is posted to the main thread to redraw and to move the state from
 * START to GOING to COMPLETE. The host must call setOnClockInListener and initProgressBar before a
 * start, and forward onPause, onRestart and onBackPressed. A pause of two minutes or more ends the
 * mission.
 */
package com.ixtanex.kangarooread.components.clockIn

import android.Manifest
import android.content.Context
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SDCardUtils
import com.blankj.utilcode.util.SPUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.components.CustomFontTextView
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.ClockInTimer
import com.ixtanex.kangarooread.read_book.OnClockInListener
import com.ixtanex.kangarooread.read_book.entity.DailyRecordBean
import com.ixtanex.kangarooread.read_book.entity.MissionBean
import com.ixtanex.kangarooread.read_book.entity.TodayRecordBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.AppUtil.showShort
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.GifController
import com.ixtanex.kangarooread.utils.permission.PermissionUtils
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean
import com.yanzhenjie.permission.PermissionListener
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Custom layout that keeps the clock-in state machine. It reports audio, music, dialog, points and
 * finish events to an OnClockInListener rather than acting on the screen itself.
 */
class ClockInView : LinearLayout, View.OnClickListener {

    /**
     * Set by initProgressBar. startTask and refreshProgress do nothing while it is null.
     */
    private var mission: MissionBean? = null
    /**
     * Server record returned by clockInBegin. Its id is the key for the end-time, complete and
     * cancel requests.
     */
    private var recordBean: TodayRecordBean? = null

    private var taskStatus: STATUS =
        STATUS.START //任务进行状态、0未开始，1进行中，2完成
    enum class STATUS(){
        START, GOING, COMPLETE
    }

    /**
     * Written both by the timer thread and by the updateEndTime callback. Whenever the server
     * answers, the server's value replaces the local count.
     */
    var currentMissionDuration: Int = 0 //当前任务时长，单位秒
    /**
     * Read only by onClick. Both branches end up in startTask.
     */
    var isTaskStarted:Boolean = false
    /**
     * Guards updateCompleteUI so that reaching durationMax completes the mission only once, even
     * though later ticks keep passing the threshold.
     */
    private var isMaxReached: Boolean = false

    /**
     * All three constructors do the same setup. The debouncing wraps this listener on the start
     * and complete buttons, so taps within 2000 ms of each other are ignored there. The stop
     * button keeps the plain listener set in setOnClick.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_clock_in, this, true)
        setOnClick()
        ClickUtils.applySingleDebouncing(
            findViewById<TextView>(R.id.tv_start),
            2000L,
            this
        )
        ClickUtils.applySingleDebouncing(
            findViewById<TextView>(R.id.tv_complete),
            2000L,
            this
        )
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_clock_in, this, true)
        setOnClick()
        ClickUtils.applySingleDebouncing(
            findViewById<TextView>(R.id.tv_start),
            2000L,
            this
        )
        ClickUtils.applySingleDebouncing(
            findViewById<TextView>(R.id.tv_complete),
            2000L,
            this
        )
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_clock_in, this, true)
        setOnClick()
        ClickUtils.applySingleDebouncing(
            findViewById<TextView>(R.id.tv_start),
            2000L,
            this
        )
        ClickUtils.applySingleDebouncing(
            findViewById<TextView>(R.id.tv_complete),
            2000L,
            this
        )
    }

    /**
     * Positions the finish marker by the ratio of duration to durationMax. The ratio has no units,
     * so the units in unitStr do not matter here. The work is posted to view_background so that it
     * runs after layout, when the width is known. For example, a width of 600 px with duration 20
     * and durationMax 30 gives an offset of 400 px. The label is posted again, because its own
     * width is needed to centre it near the marker.
     */
    fun initProgressBar(mission:MissionBean){
        this.mission = mission
        findViewById<TextView>(R.id.tv_finish_time).text = mission.duration.toString() + mission.unitStr
        findViewById<TextView>(R.id.tv_total_time).text = mission.durationMax.toString() + mission.unitStr
        findViewById<View>(R.id.view_background).post {
            val widthReal = findViewById<View>(R.id.view_background).width
            val offset = (widthReal * (mission.duration.toDouble() / mission.durationMax.toDouble())).toFloat()
            findViewById<AppCompatImageView>(R.id.iv_finish_point).translationX = offset - ConvertUtils.dp2px(22F)
            findViewById<SimpleDraweeView>(R.id.heart_gif).translationX = offset - ConvertUtils.dp2px(42.5F)
            findViewById<LinearLayout>(R.id.ll_finish_time).post {
                findViewById<LinearLayout>(R.id.ll_finish_time).translationX = offset + ConvertUtils.dp2px(38F) - findViewById<LinearLayout>(R.id.ll_finish_time).width/2
            }

        }
    }
    /**
     * Converts durationMax from minutes to seconds to match currentMissionDuration. The bar width
     * is clamped between 2 dp and the full track width, and the height stays 7 dp. For example, a
     * track of 600 px with durationMax 30 gives 1800 s, so 900 s draws a 300 px bar, and 0 s still
     * draws 2 dp.
     */
    private fun refreshProgress(currentMissionDuration: Int) {
        if (mission == null) return
        findViewById<View>(R.id.view_background).post {
            val widthReal = findViewById<View>(R.id.view_background).width
            val widthCurrent = (widthReal * (currentMissionDuration.toDouble() / (mission!!.durationMax * 60).toDouble())).toInt()
            var width = 0
            if(widthCurrent<=ConvertUtils.dp2px(2F)) width = ConvertUtils.dp2px(2F) else if(widthCurrent>=widthReal) width = widthReal else width = widthCurrent
            AppUtil.resizeView(findViewById<View>(R.id.view_progress), width, ConvertUtils.dp2px(7F))
        }
    }

    /**
     * Needed by startTask and clockInBegin, which dereference it with !!. Starting before
     * setOnClockInListener has been called throws.
     */
    private var onClockInListener: OnClockInListener? = null
    var storyTimePoints: Int = 0 //故事时间获得金币数量
    var points: Int = 0 //完成任务获得金币数量

    /**
     * A cancelled java.util.Timer cannot schedule again, so startTimer replaces this instance each
     * time.
     */
    private var timer = Timer()

    fun setOnClockInListener(onClockInListener: OnClockInListener) {
        this.onClockInListener = onClockInListener
    }

    /**
     * Returns 0 when no record has been opened yet. clockInCancel and the points popup then send
     * 0.
     */
    fun getRecordId() = recordBean?.id ?: 0

    /**
     * In mode 2 the code needs at least 100 MB of external space, with bytes divided by 1,000,000.
     * For example, 80,000,000 bytes gives 80, so a toast is shown and nothing starts. With enough
     * space, the RECORD_AUDIO permission (request code 10004) must be granted before clockInBegin
     * runs. Any other mode begins at once.
     */
    private fun startTask(){
        mission?: return
        onClockInListener!!.let {
            if (it.clockInMode == 2) {
                if (SDCardUtils.getExternalAvailableSize()/(1000000) < 100){ //小于100 mb
                    showShort("SD卡内存不足，无法录音，请使用记时模式卡打")
                }else{
                    PermissionUtils(context).checkPermission(
                        10004,
                        Manifest.permission.RECORD_AUDIO,
                        object : PermissionListener {
                            override fun onSucceed(
                                requestCode: Int,
                                grantPermissions: MutableList<String>
                            ) {
                                clockInBegin(mission!!.id)
                            }

                            override fun onFailed(
                                requestCode: Int,
                                deniedPermissions: MutableList<String>
                            ) {
                                showShort("权限授予失败")
                            }
                        }
                    )
                }
            }else{
                clockInBegin(mission!!.id)
            }
        }
    }

    /**
     * START has no branch, so the layout's initial button visibility stays as it is. COMPLETE also
     * marks the finish point and plays the heart animation.
     */
    private fun setView(){
        when(taskStatus){
            STATUS.GOING -> {
                findViewById<TextView>(R.id.tv_start).visibility = GONE
                findViewById<TextView>(R.id.tv_stop).visibility = VISIBLE
                findViewById<TextView>(R.id.tv_complete).visibility = GONE
            }
            STATUS.COMPLETE -> {
                findViewById<TextView>(R.id.tv_start).visibility = GONE
                findViewById<TextView>(R.id.tv_stop).visibility = GONE
                findViewById<TextView>(R.id.tv_complete).visibility = VISIBLE
                findViewById<AppCompatImageView>(R.id.iv_finish_point).setImageResource(R.mipmap.ic_clock_in_point_selected)
                showHeartGif()
            }
            else ->{

            }
        }
    }

    /*播放一次心形动画*/
    private fun showHeartGif(){
        // The GIF plays a single loop in the heart_gif view placed by initProgressBar.
        GifController().setView(findViewById(R.id.heart_gif))
            .setLoopCount(1)
            .setGif(R.mipmap.heart)
            .showGifOnce(context)
    }
    /**
     * 开始打卡
     */
    fun startTimer() {
        // The first tick after each start or resume always asks the server. This resyncs the count
        // after a pause, when local seconds were not counted.
        var isFirstClock = true
        timer = Timer()
        // The first run is after 1000 ms, then every 1000 ms on the Timer's background thread.
        // That is why the UI work goes through updateEndTimeUI.
        timer.schedule(object : TimerTask() {
            override fun run() {
                synchronized(currentMissionDuration) {
                    if (mission != null) {
                        // A tick that syncs does not add a second locally; the server's answer
                        // sets the count instead. For example, from 3 the next value is 4, so the
                        // count becomes 4 locally. From 4 the next value is 5, a multiple of 5, so
                        // the server is asked. The server is also asked when the next value equals
                        // duration or durationMax.
                        if(isFirstClock){
                            isFirstClock = false
                            updateEndTime()
                        }else if(currentMissionDuration + 1 == mission!!.duration){
                            updateEndTime()
                        }else if(currentMissionDuration + 1 == mission!!.durationMax){
                            updateEndTime()
                        }else if((currentMissionDuration + 1)%5 == 0){
                            updateEndTime()
                        }else{
                            currentMissionDuration++
                            updateEndTimeUI(currentMissionDuration)
                        }
                    }
                }
            }
        }, 1000, 1000)
    }

    /**
     * Stops only this view's timer. ClockInTimer is started and stopped separately in onPause and
     * onRestart.
     */
    fun cancelTimer() {
        timer.cancel()
    }

    /**
     * 按返回键
     */
    fun onBackPressed() {
        // While a mission is running, leaving needs confirmation. After completion, leaving also
        // sends the complete request first. Before a start, the screen simply closes.
        if(taskStatus == STATUS.GOING){
            showAbandonDialog()
        }else if(taskStatus == STATUS.COMPLETE){
            showCompleteAndLeaveDialog()
        }else{
            finishActivity()
        }
    }

    /**
     * Every close path goes through the listener. The view never ends the screen by itself.
     */
    internal fun finishActivity(){
        onClockInListener?.onFinishActivity()
    }

    /**
     * 进入后台
     */
    fun onPause() {
        // Nothing is counted before a start, so there is nothing to pause or time.
        if(taskStatus == STATUS.START) return
        onClockInListener?.let {
            if (it.clockInMode == 2) {
                it.onAudioRecordPause() //进入后台暂停录音
            }
        }
        cancelTimer()
        // The moment of leaving is saved in SPUtils under "timestamp". onRestart reads it back to
        // measure the time spent away.
        SPUtils.getInstance().apply {
            put("timestamp", System.currentTimeMillis())
            Logs.logv("debug", "onBackground timestamp:${getLong("timestamp")}")
        }
        // While the mission is still going, counting is handed to ClockInTimer with the record id
        // until onRestart cancels it.
        if(taskStatus == STATUS.GOING && mission != null)
            ClockInTimer.getInstance().startTimer(getRecordId())
    }

    /**
     * 进入前台
     */
    fun onRestart() {
        // ClockInTimer is cancelled before the START check, so a background timer never keeps
        // running once the view is in front again.
        ClockInTimer.getInstance().cancelTimer()
        if(taskStatus == STATUS.START) return
        var timestamp = SPUtils.getInstance().getLong("timestamp")
        Logs.logv("debug", "onForeground timestamp:${SPUtils.getInstance().getLong("timestamp")}")
        val currentTimeStamp = System.currentTimeMillis()
        Logs.logv("debug", "onForeground currentTimeStamp timestamp:${currentTimeStamp}")
        val diff = currentTimeStamp - timestamp
        Logs.logv("debug", "间隔时间:${diff}")
        // The limit is 120,000 ms. For example, 90 s away resumes recording and restarts the
        // timer, and the first tick then resyncs from the server. 150 s away ends the session.
        if (diff < 2 * 60 * 1000) { //小于2分钟
            Logs.logv("debug", "间隔时间小于2分钟")
            onClockInListener?.let {
                if (it.clockInMode == 2) {
                    it.onAudioRecordResume() //回到前台恢复录音
                }
            }
            startTimer()
        } else {//大于2分钟
            Logs.logv("debug", "间隔时间大于2分钟")
            onClockInListener?.let {
                if (it.clockInMode == 2) {
                    it.onAudioRecordStop() //离开过久停止录音
                }
            }
            // A completed mission ends quietly, and the dialog shows whole minutes by integer
            // division. For example, 1830 s is shown as 30 minutes. The only button closes the
            // screen.
            if (taskStatus == STATUS.COMPLETE) { //自动打卡完成
                if(onClockInListener!=null){
                    onClockInListener!!.onCommonDialogFragmentShow(
                        DialogContent().apply { content = "因您离开时间较长，本次打卡已自动结束！\n本次陪伴打卡有效时间：${(currentMissionDuration/60)}分钟"; showCancelBtn = false  },
                        object : CommonDialogFragment.OnEnterListener{
                            override fun onClickCancel() {

                            }

                            override fun onClickOk() {
                                finishActivity()
                            }
                        }
                    )
                }
            }else{
                // A mission that was still going counts as failed. The record is cancelled with
                // isCancelBySelf false, and the result is ignored. Both the dialog's OK and its
                // extra callback close the screen.
                if(onClockInListener!=null){
                    onClockInListener!!.onCommonDialogFragmentShow(
                        DialogContent().apply { content = "因中途退出，此次打卡任务失败！"; showCancelBtn = false  },
                        object : CommonDialogFragment.OnEnterListener{
                            override fun onClickCancel() {
                            }

                            override fun onClickOk() {
                                finishActivity()
                            }
                        },
                        {finishActivity()}
                    )
                    clockInCancel(object : RequestHelper.OnDataBack<Boolean> {
                        override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                        }

                        override fun onFail(resultStatus: ResultStatusBean?) {
                        }

                    }, false) //自动取消打卡
                }
            }

        }
    }


    /**
     * 记星年卡-打卡开始
     */
    private fun clockInBegin(missionId: Int) {
        // clockType sends the listener's mode, so the server knows whether the session records
        // audio. On success, the state becomes GOING only after recordBean is stored, because the
        // timer's requests need its id.
        val paramMap: MutableMap<String, Any> = ArrayMap()
        paramMap["missionId"] = missionId
        paramMap["clockType"] = onClockInListener!!.clockInMode
        RequestHelper.doBaseRequest(context, 1, paramMap, null, Urls.CLOCK_IN_BEGIN, object : RequestHelper.OnDataBack<TodayRecordBean> {
            override fun onData(pData: TodayRecordBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.let {
                    onClockInListener?.onPlayMissionStartMusic() // 播放音乐
                    recordBean = pData
                    onClockInListener?.setMissionRecordId(recordBean!!.id) //记录recordId到activity
                    onClockInListener?.let {
                        findViewById<AppCompatImageView>(R.id.iv_recording).visibility = if (it.clockInMode == 2) VISIBLE else GONE
                    }
                    taskStatus = STATUS.GOING
                    setView() //改变底部按钮状态
                    startTimer() //启动定时器
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let {
                    showShort(it.message)
                }
            }
        })

    }


    /**
     * 刷新闹钟
     */
    private fun refreshClock() {
        // Expects AppUtil.parseTime to give at least two colon-separated parts. The first part
        // goes to the minutes view and the second to the seconds view, and any other result leaves
        // the clock unchanged.
        val parseTimeArray = AppUtil.parseTime( currentMissionDuration ).split(":")
        if ( parseTimeArray.size > 1) {
            findViewById<CustomFontTextView>( R.id.tv_sec ).text = parseTimeArray[1]
            findViewById<CustomFontTextView>( R.id.tv_min ).text = parseTimeArray[0]
        }
    }



    /**
     * 在主线程更新闹钟、进度条与完成状态
     */
    private fun updateEndTimeUI(missionDuration:Int){ //参数为当前记录的任务总时间
        // Callers include the Timer thread and network callbacks, so all view work is launched on
        // Dispatchers.Main. The value passed in is captured at the call, not read later from the
        // field.
        GlobalScope.launch(Dispatchers.Main) {
            refreshClock() //更新闹钟
            refreshProgress( missionDuration ) //更新进度条
            updateCompleteUI(missionDuration)
        }
    }

    /**
     * Compares seconds against duration and durationMax converted from minutes. For example,
     * duration 20 completes at 1200 s and durationMax 30 triggers at 1800 s. The web callback
     * result is saved again on every update past the duration threshold.
     */
    private fun updateCompleteUI(missionDuration:Int){
        if( missionDuration >= mission!!.duration * 60) {
            if(taskStatus == STATUS.GOING){
                taskStatus = STATUS.COMPLETE
                setView()
            }

            // 保存web页回调参数
            WebViewCallBackManager.getInstance().saveCallbackParams("appClockIn", JSON.toJSONString(AppResultBean("ok")))
        }
        // Reaching the max completes the mission and shows points, only the first time it is
        // reached.
        if( missionDuration >= mission!!.durationMax * 60 && !isMaxReached ){
            // completeMission stops the timer only after the server confirms. Setting the flag
            // first keeps further ticks from sending a second request.
            isMaxReached = true
            completeMission(false)
            onClockInListener?.let {
                it.onPlayMissionCompleteMusic() // 播放音乐,完成最大任务时长
                it.showGetPointsPopup(recordBean?.id ?: 0)
            }
            // 保存web页回调参数
            WebViewCallBackManager.getInstance().saveCallbackParams("appClockIn", JSON.toJSONString(AppResultBean("ok")))
        }
    }

    /**
     * 向后台更新end time，并取回当前任务时长
     */
    private fun updateEndTime(){
        // Does nothing until clockInBegin has stored a record. Before that, sync ticks neither
        // reach the server nor change the count.
        if (recordBean != null) {
            if (mission == null) return
            RequestHelper.doBaseRequest(
                context,
                0,
                null,
                arrayOf(recordBean!!.id.toString()),
                Urls.UPDATE_END_TIME,
                object : RequestHelper.OnDataBack<Int> {
                    // The server's value replaces the local count even if it is lower. A failure
                    // is ignored, so that tick adds no second.
                    override fun onData(pData: Int?, hasMore: Boolean?, dataCount: String?) {
                        if (pData != null) {
                            currentMissionDuration = pData //记录当前已任务时间
                            updateEndTimeUI(currentMissionDuration)
                        }
                    }

                    override fun onFail(resultStatus: ResultStatusBean?) {
                    }

                }
            )
        }
    }


    /**
     * 完成打卡
     */
    private fun completeMission(finishAfter: Boolean) {
        // With no record, no request is sent, the timer keeps running and the listener is not
        // told. finishAfter true closes the screen once the server confirms. false stays on the
        // screen, stops any audio and passes the server's result to onMissionComplete.
        if (recordBean != null) {
            val paramMap: MutableMap<String, Any> = ArrayMap()
            paramMap["userClockInRecordId"] = recordBean!!.id.toString()
            RequestHelper.doBaseRequest(context, 1, paramMap, null, Urls.CLOCK_IN_COMPLETE, object : RequestHelper.OnDataBack<DailyRecordBean> {
                override fun onData(pData: DailyRecordBean?, hasMore: Boolean?, dataCount: String?) {
                    pData?.let {
                        cancelTimer() //停止计时器
                        if(finishAfter){ //直接离开
                            finishActivity()
                        }else{ //留在页面
                            findViewById<AppCompatImageView>(R.id.iv_total_complete_point).setImageResource(R.mipmap.ic_clock_in_point_selected)
                            onClockInListener?.let {
                                if(it.clockInMode == 2){
                                    it.onAudioRecordStop()
                                }
                                it.onMissionComplete(pData.id, pData.duration, pData.hasPost,it.clockInMode == 2,pData.postId,getRecordId()) //结束打卡
                            }
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let {
                        showShort(it.message)
                    }
                }

            })
        }
    }

    /**
     * 取消打卡
     */
    private fun clockInCancel(callback: RequestHelper.OnDataBack<Boolean>, isCancelBySelf: Boolean) {
        // isCancelBySelf is true when the user chose to leave and false when an absence was too
        // long. The record id is sent as a separate argument and is 0 if no record exists.
        val paramMap: MutableMap<String, Any> = ArrayMap()
        paramMap["isCancelBySelf"] = isCancelBySelf
        RequestHelper.doBaseRequest(
            context,
            0,
            paramMap,
            arrayOf(getRecordId().toString()),
            Urls.CLOCK_IN_CANCEL,
            callback
        )
    }

    /**
     *设置点击事件
     */
    private fun setOnClick() {
        // The start and complete buttons get a debounced wrapper from the constructors. All three
        // views share onClick, which branches on state, not on the view id.
        findViewById<TextView>(R.id.tv_start).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_stop).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_complete).setOnClickListener(this)
    }

    /**
     * 提前结束打卡任务
     */
    private fun showCompleteAndLeaveDialog(){
        // Confirming sends the complete request with finishAfter true, so the screen closes only
        // after the server accepts it.
        if (onClockInListener != null) {
            onClockInListener!!.onCommonDialogFragmentShow(
                DialogContent().apply { content = "已完成打卡并记录时长，\n是否离开？"; gravity = Gravity.CENTER },
                object : CommonDialogFragment.OnEnterListener{
                    override fun onClickCancel() {

                    }

                    override fun onClickOk() {
                        completeMission(true)
                    }
                }
            )
        }
    }

    /**
     * The dialog's OK button ("继续陪伴") keeps the mission running and does nothing here. Its cancel
     * button ("仍要离开") abandons the record.
     */
    private fun showAbandonDialog(){
        if (onClockInListener != null) {
            onClockInListener!!.onCommonDialogFragmentShow(
                DialogContent().apply {
                    content = "你确定不继续陪孩子\n读绘本了吗？"
                    gravity = Gravity.CENTER
                    ok = "继续陪伴"
                    cancel = "仍要离开"
                    titleImageRes = R.mipmap.ic_clock_in_cancel
                },
                object : CommonDialogFragment.OnEnterListener{
                    // Audio stops before the request and again on success. On failure only a toast
                    // is shown, the timer keeps running and the state stays GOING.
                    override fun onClickCancel() { //取消任务
                        onClockInListener?.let {
                            if (it.clockInMode == 2) {
                                it.onAudioRecordStop()
                            }
                        }

                        clockInCancel(object : RequestHelper.OnDataBack<Boolean> {
                            override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                                onClockInListener?.let {
                                    if (it.clockInMode == 2) {
                                        it.onAudioRecordStop()
                                    }
                                }
                                cancelTimer()
                                finishActivity()
                            }

                            override fun onFail(resultStatus: ResultStatusBean?) {
                                resultStatus?.let {
                                    showShort(it.message)
                                }
                            }
                        }, true)
                    }

                    override fun onClickOk() {

                    }
                }
            )
        }
    }

    /**
     * 开始打卡任务
     */
    private fun showStartMissionDialog(){
        // Currently this calls startTask directly, so both branches in onClick behave the same.
        startTask()
    }

    /**
     * A tap in COMPLETE sends the complete request and, in the same step, plays the completion
     * music and shows the points popup with the current record id (0 if there is none), without
     * waiting for the server.
     */
    override fun onClick(v: View?) {
        v?: return
        when (v.id) {
            R.id.tv_start, R.id.tv_stop, R.id.tv_complete -> {
                if(taskStatus == STATUS.START){
                    if(!isTaskStarted){
                        showStartMissionDialog()
                    }else{
                        startTask()
                    }
                }else if(taskStatus == STATUS.GOING){
                    showAbandonDialog()
                }else if(taskStatus == STATUS.COMPLETE){
                    completeMission(false) //点击完成
                    onClockInListener?.let { // 播放音乐,直接点完成
                        it.onPlayMissionCompleteMusic()
                        it.showGetPointsPopup(recordBean?.id ?: 0)
                    }
                }
            }
        }
    }

}
