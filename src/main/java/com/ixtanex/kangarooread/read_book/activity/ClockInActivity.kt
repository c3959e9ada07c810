/*
 * Runs a timed reading-companion clock-in screen. The user picks one of three server-supplied
 * missions and starts it, and a Timer then polls the server every 31 seconds for the accumulated
 * duration, which drives a progress bar. The state moves from START to GOING to COMPLETE and ends
 * with a complete, cancel or leave path. The mission list must be loaded before a start is
 * allowed. The recordBean id returned at start keys every later poll, cancel and complete request.
 * onPause stops polling and stores a timestamp in SPUtils, and onRestart uses it to decide whether
 * the task resumes or ends.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.WindowManager

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SPUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.entity.DailyRecordBean
import com.ixtanex.kangarooread.read_book.entity.MissionBean
import com.ixtanex.kangarooread.read_book.entity.TodayRecordBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.showGifImage
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean

import kotlinx.android.synthetic.main.activity_clock_in.*

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class ClockInActivity : SimpleActivity() {
    /**
     * Last value returned by the update-end-time poll. It is compared against the selected
     * mission's duration and durationMax, and is shown in the COMPLETE tips and the long-absence
     * dialog.
     */
    private var currentMissionDuration: Int = 0
    /**
     * Set true by todayRecord only when today's record has status <= 0. When it is true, startTask
     * runs without the confirmation dialog.
     */
    private var isTaskStarted = false // 当前账号是否已开始任务
    /**
     * Advances from START to GOING only on a successful clockInBegin, and from GOING to COMPLETE
     * only in updateEndTime. No shown path sets it back to START.
     */
    private var taskStatus = STATUS.START
    /**
     * One-based mission selector used as missionList[task - 1]. The default of 1 matches task_1 as
     * the initially highlighted choice.
     */
    private var task = 1
    /**
     * Stays empty until missionList() receives at least three items. initProgressBar,
     * refreshProgress and updateEndTime index it directly, so they rely on startTask's size check
     * having passed.
     */
    private var missionList: List<MissionBean> = ArrayList()
    /**
     * Placeholder until clockInBegin succeeds. Its id is sent by updateEndTime, completeMission
     * and clockInCancel, so those calls are meaningful only after a start.
     */
    private var recordBean = TodayRecordBean()
    /**
     * Replaced on every startTimer call, because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    private var timer = Timer()

    private enum class STATUS { START, GOING, COMPLETE }

    override fun getLayoutId(): Int {
        return R.layout.activity_clock_in
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun isImmerse(): Boolean {
        return true
    }

    override fun onCreate(intent: Bundle?) {
        Logs.loge("debug", "onCreate")
        // The keep-screen-on flag is added before super.onCreate, and the rules text asks the user
        // to keep the screen lit for the whole task.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(intent)

        task_1.setOnClickListener(this)
        task_2.setOnClickListener(this)
        task_3.setOnClickListener(this)
        iv_start.setOnClickListener(this)
        iv_back.setOnClickListener(this)

        // Reinstalls the iv_start listener through a 2000 ms single-click debounce, so a double
        // tap cannot send two begin or cancel requests.
        ClickUtils.applySingleDebouncing(iv_start,2000,this)

        // Both requests are sent in parallel with no ordering between them. The start button
        // checks the mission list size at tap time instead of waiting.
        todayRecord()
        missionList()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.task_1 -> {
                // Tapping the already selected card returns early, so the backgrounds and alpha
                // values are not reset for nothing.
                if (task == 1) return
                task = 1
                // The selected card gets full opacity and the highlight background, and the other
                // two drop to 0.2 alpha with the normal background. The same pattern repeats for
                // each card.
                task_1.alpha = 1F
                task_1.setBackgroundResource(R.drawable.clock_in_bg)
                task_2.alpha = 0.2F
                task_2.setBackgroundResource(R.drawable.clock_in_normal_real_bg)
                task_3.alpha = 0.2F
                task_3.setBackgroundResource(R.drawable.clock_in_normal_real_bg)
            }
            R.id.task_2 -> {
                if (task == 2) return
                task = 2
                task_2.alpha = 1F
                task_2.setBackgroundResource(R.drawable.clock_in_bg)
                task_1.alpha = 0.2F
                task_1.setBackgroundResource(R.drawable.clock_in_normal_real_bg)
                task_3.alpha = 0.2F
                task_3.setBackgroundResource(R.drawable.clock_in_normal_real_bg)
            }
            R.id.task_3 -> {
                if (task == 3) return
                task = 3
                task_3.alpha = 1F
                task_3.setBackgroundResource(R.drawable.clock_in_bg)
                task_1.alpha = 0.2F
                task_1.setBackgroundResource(R.drawable.clock_in_normal_real_bg)
                task_2.alpha = 0.2F
                task_2.setBackgroundResource(R.drawable.clock_in_normal_real_bg)
            }
            R.id.iv_start -> {
                // One button serves three roles: start in START, cancel-with-warning in GOING, and
                // finish in COMPLETE.
                when (taskStatus) {
                    STATUS.START -> {
                        // A fresh start first asks for confirmation. After the restart notice from
                        // todayRecord, the task begins directly.
                        if (!isTaskStarted) {
                            CommonDialogFragment.newInstance(
                                DialogContent().apply {
                                    content = "开始后请保持页面打开，然后放下手机耐心陪伴宝宝一起阅读吧！"
                                }
                            )
                                .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                    override fun onClickOk() {
                                        startTask()
                                    }

                                    override fun onClickCancel() {
                                    }
                                })
                                .show(supportFragmentManager, CommonDialogFragment::class.java.simpleName)
                        } else {
                            startTask()
                        }
                    }
                    STATUS.GOING -> {
                        CommonDialogFragment.newInstance(
                            DialogContent().apply {
                                content = "未达到预设陪伴目标时长，中途退出关闭将不计入有效陪伴"
                                ok = "确定关闭"
                            }
                        )
                            .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                                override fun onClickOk() {
                                    // Status is checked again at confirm time, because a poll can
                                    // switch it to COMPLETE while the dialog is open. In that case
                                    // the mission is completed instead of cancelled.
                                    if (taskStatus == STATUS.GOING) {
                                        clockInCancel(object : RequestHelper.OnDataBack<Boolean> {
                                            override fun onData(
                                                pData: Boolean?,
                                                hasMore: Boolean?,
                                                dataCount: String?
                                            ) {
                                                AppUtil.showShort("已取消伴读计时")
                                                // The timer is cancelled before finish so no poll
                                                // fires against a closing screen.
                                                cancelTimer()
                                                finish()
                                            }
                                            override fun onFail(resultStatus: ResultStatusBean?) {
                                                resultStatus?.let { AppUtil.showShort(it.message) }
                                            }
                                        })
                                    } else if(taskStatus == STATUS.COMPLETE){
                                        completeMission()
                                    }
                                }
                                override fun onClickCancel() {
                                }
                            }).show(supportFragmentManager, CommonDialogFragment::class.java.simpleName)
                    }
                    STATUS.COMPLETE -> {
                        completeMission()
                    }
                }
            }
        }
    }

    /**
     * Lays out the progress scale for the selected mission. The bar is 280dp wide. The first
     * marker sits at duration/durationMax of that width, shifted 8dp left. For example, duration
     * 30 and durationMax 60 place it at the 140dp point, minus 8dp.
     */
    private fun initProgressBar() {
        showGifImage(iv_thumb,
            "res://com.ixtanex.kangarooread/${R.mipmap.gif_clock_in_thumb}",
            ConvertUtils.dp2px(20F),
            ConvertUtils.dp2px(13F)
        )
        // The end label shows durationMax and the first marker label shows duration, each followed
        // by the mission's unit string.
        end_point_time.text =
            missionList[task - 1].durationMax.toString() + missionList[task - 1].unitStr
        first_point_time.text =
            missionList[task - 1].duration.toString() + missionList[task - 1].unitStr
        val progressBarWidth = ConvertUtils.dp2px(280F)
        val totalWidth = missionList[task - 1].durationMax
        val firstPointWidth = (
                progressBarWidth * (
                        missionList[task - 1].duration.toDouble() / totalWidth
                        )
                ).toFloat()

        first_point.translationX = firstPointWidth - ConvertUtils.dp2px(8F)

        // The label's width is only known after layout, so centring runs in a global layout
        // listener. Since the listener is never removed, it repeats on every later layout pass.
        first_point_time.viewTreeObserver.addOnGlobalLayoutListener {
            Logs.loge("debug", "text length:" + first_point_time.width / 2)
            first_point_time.translationX =
                firstPointWidth - ConvertUtils.dp2px(8F) - first_point_time.width / 2
        }
    }

    /**
     * Converts a polled duration into a bar width clamped between 20dp and 280dp. With durationMax
     * 60, a duration of 15 gives 70dp, a duration of 0 gives the 20dp minimum, and a duration of
     * 75 stops at the full 280dp. The height is fixed at 15dp.
     */
    private fun refreshProgress(duration: Int) {
        val progressBarWidth = ConvertUtils.dp2px(280F)
        var realWidth =
            (progressBarWidth * (duration.toDouble() / missionList[task - 1].durationMax)).toInt()
        realWidth = if (realWidth <= ConvertUtils.dp2px(20F)) {
            ConvertUtils.dp2px(20F)
        } else if (realWidth >= progressBarWidth) {
            progressBarWidth
        } else {
            realWidth
        }
        AppUtil.resizeView(progress, realWidth, ConvertUtils.dp2px(15F))
    }

    /*
     * 开启任务
     */
    private fun startTask() {
        // If fewer than three missions have loaded, tapping start does nothing and shows no
        // message.
        if (missionList.size >= 3) {
            clockInBegin(missionList[task - 1].id)
        }
    }

    /**
     * START has no branch, so the layout's own initial state stays in place until the first
     * successful begin.
     */
    private fun setView() {
        when (taskStatus) {
            STATUS.GOING -> {
                ll_start.visibility = View.GONE
                ll_going.visibility = View.VISIBLE
                ll_going.setBackgroundResource(R.mipmap.start_read_step_2)
                iv_start.setImageResource(R.mipmap.clock_in_stop)
                root.setBackgroundColor(Color.parseColor("#FFC79F"))
                tv_tips.text = "任务规则\n" +
                        "1. 请保持屏幕常亮打开\n" +
                        "2. 退出当前页面、关闭页面本次打卡任务自动失败\n" +
                        " 3. 闹铃、电话等造成的1分钟内打断不影响任务"
                tv_title.text = "陪伴打卡进行中.."
                tv_content.text = "关掉电视\n" +
                        "放下手机\n" +
                        "忘记时间\n" +
                        "与宝宝一起进入绘本世界吧！"
            }
            STATUS.COMPLETE -> {
                ll_start.visibility = View.GONE
                ll_going.visibility = View.VISIBLE
                ll_going.setBackgroundResource(R.mipmap.start_read_step_3)
                iv_start.setImageResource(R.mipmap.clock_in_complete)
                root.setBackgroundColor(Color.parseColor("#D5F598"))
                tv_tips.text = "温馨提醒\n" +
                        "1. 本次陪伴任务的基础时长已达成\n" +
                        " 2. 本次您最高可记录${currentMissionDuration}分钟的陪伴时长"
                tv_title.text = "陪伴打卡任务完成"
                tv_content.text = "陪伴是对孩子最好的教育\n" +
                        "明天再接再厉吧"
            }
            else -> {
            }
        }
    }

    /**
     * 加载任务信息
     *
     */
    private fun missionList() {
        // A successful load with three or more missions fills the three cards as
        // "duration-durationMax" plus the unit. Extra entries are kept but cannot be reached,
        // because task only ranges from 1 to 3. A shorter or null list is ignored and the list
        // stays empty.
        RequestHelper.doBaseRequest(
            this, 0, null, null, Urls.MISSION_LIST,
            object : RequestHelper.OnDataBack<List<MissionBean>> {
                override fun onData(
                    pData: List<MissionBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null && pData.size >= 3) {
                        missionList = pData
                        tv_task_duration_1.text =
                            missionList[0].duration.toString() + "-" + missionList[0].durationMax.toString()
                        tv_task_unit_1.text = missionList[0].unitStr

                        tv_task_duration_2.text =
                            missionList[1].duration.toString() + "-" + missionList[1].durationMax.toString()
                        tv_task_unit_2.text = missionList[1].unitStr

                        tv_task_duration_3.text =
                            missionList[2].duration.toString() + "-" + missionList[2].durationMax.toString()
                        tv_task_unit_3.text = missionList[2].unitStr
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    /**
     * 今日打卡信息
     *
     */
    private fun todayRecord() {
        // A status <= 0 shows a notice that cannot be cancelled and marks isTaskStarted. Any other
        // result, including a null body, clears it. A failure only shows the server message.
        RequestHelper.doBaseRequest(
            this, 0, null, null, Urls.TODAY_RECORD,
            object : RequestHelper.OnDataBack<TodayRecordBean> {
                override fun onData(
                    pData: TodayRecordBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (pData != null && pData.status <= 0) {
                         CommonDialogFragment.newInstance(DialogContent().apply {
                             content = "因上次任务中途退出关闭，\n需重新开始"
                             showCancelBtn = false
                         })
                             .show(supportFragmentManager,CommonDialogFragment::class.java.simpleName)
                        isTaskStarted = true
                    } else {
                        isTaskStarted = false
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    /*
     * 开启定时器，每31秒更新一次结束时间
     */
    private fun startTimer(){
        // A delay of 0 makes the first poll immediate, followed by one every 31000 ms. The task
        // runs on the Timer's own background thread.
        timer = Timer()
        timer.schedule(object : TimerTask(){
            override fun run() {
                updateEndTime()
            }
        },0,31 * 1000)
    }

    /*
     * 关闭定时器
     */
    internal fun cancelTimer(){
        // Called from several paths, sometimes twice in a row. Repeated Timer.cancel calls have no
        // further effect.
        timer.cancel()
    }

    /**
     * 开启任务
     *
     */
    private fun clockInBegin(missionId: Int) {
        // The scale is drawn before the request is sent, so the labels are already set even if the
        // begin call fails. A null or failed response leaves taskStatus at START and starts no
        // polling.
        initProgressBar()
        val param = ArrayMap<String, Any>()
        param["missionId"] = missionId
        RequestHelper.doBaseRequest(this,
            1, param, null, Urls.CLOCK_IN_BEGIN,
            object : RequestHelper.OnDataBack<TodayRecordBean> {
                override fun onData(
                    pData: TodayRecordBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let {
                        recordBean = it
                        taskStatus = STATUS.GOING
                        setView()
                        startTimer()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    /**
     * 更新结束时间
     *
     */
    private fun updateEndTime() {
        // Each poll sends the record id and receives the total duration so far. The result updates
        // the bar and drives the state checks below.
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            arrayOf(recordBean.id.toString()),
            Urls.UPDATE_END_TIME,
            object : RequestHelper.OnDataBack<Int> {
                override fun onData(
                    pData: Int?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.let {
                        currentMissionDuration = it
                        refreshProgress(currentMissionDuration)
                        val mission = missionList[task - 1]
                        // For example, with duration 30 and durationMax 60, a poll returning 30
                        // moves the screen to COMPLETE, and one returning 60 also calls
                        // completeMission.
                        if (currentMissionDuration >= mission.duration) {
                            tv_going_tag.text = "已完成"
                            // The guard makes setView run once on the transition rather than on
                            // every later poll.
                            if (taskStatus == STATUS.GOING) {
                                taskStatus = STATUS.COMPLETE
                                setView()
                            }
                            //给H5回调之前的结果
                            val appResultBean = AppResultBean("ok")
                            val backResultString = JSON.toJSONString(appResultBean)
                            // Stores an "ok" JSON result under appClockIn with the web view
                            // callback manager, for a web page to pick up later.
                            WebViewCallBackManager.getInstance().saveCallbackParams(
                                "appClockIn", backResultString
                            )
                        }
                        // The same callback value is stored again here. completeMission can be
                        // called on each poll until its success cancels the timer.
                        if (currentMissionDuration >= mission.durationMax) {
                            //计时完成,调用结束打卡接口
                            completeMission()
                            //给H5回调之前的结果
                            val appResultBean = AppResultBean("ok")
                            val backResultString = JSON.toJSONString(appResultBean)
                            WebViewCallBackManager.getInstance().saveCallbackParams(
                                "appClockIn", backResultString
                            )
                        }
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    /**
     * 结束打卡任务
     *
     */
    private fun completeMission() {
        // The record id is sent as a string under userClockInRecordId. A failure leaves polling
        // running, so a later poll at or beyond durationMax retries the call.
        val param = ArrayMap<String, Any>()
        param["userClockInRecordId"] = recordBean.id.toString()
        RequestHelper.doBaseRequest(this, 1, param,
            null, Urls.CLOCK_IN_COMPLETE,
            object : RequestHelper.OnDataBack<DailyRecordBean> {
                override fun onData(
                    pData: DailyRecordBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // On success the timer is stopped and this screen finishes. The result screen
                    // is opened with the application context, the returned record data and
                    // recordBean.id.
                    pData?.let {
                        cancelTimer()
                        finish()
                        IntentHelper.showClockInSuccessActivity(
                            applicationContext,
                            it.id,
                            it.duration,
                            it.hasPost,
                            recordBean.id
                        )
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
    }

    /**
     * Sends the record id and leaves all result handling to the caller's callback.
     */
    private fun clockInCancel(callback: RequestHelper.OnDataBack<Boolean>) {
        RequestHelper.doBaseRequest(this,
            0,
            null,
            arrayOf(recordBean.id.toString()),
            Urls.CLOCK_IN_CANCEL,
            callback)
    }

    /**
     * Polling stops first in every state. super.onBackPressed is never called.
     */
    override fun onBackPressed() {
        cancelTimer()
        // 任务状态为进行中时，关闭页面需要取消任务
        if (taskStatus == STATUS.GOING) {
            // In GOING, a cancel request is sent. Its toast and finish run after the response,
            // while the unconditional finish below has already closed the screen.
            clockInCancel(object : RequestHelper.OnDataBack<Boolean> {
                override fun onData(pData: Boolean?, hasMore: Boolean?, dataCount: String?) {
                    AppUtil.showShort("已取消伴读计时")
                    cancelTimer()
                    finish()
                }
                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.let { AppUtil.showShort(it.message) }
                }
            })
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the stored timestamp so a later instance does not read this instance's
        // background time.
        SPUtils.getInstance().remove("timestamp")
    }

    override fun onPause() {
        Logs.loge("debug", "onPause")
        super.onPause()
        // Only an active or completed task records the time it went to background. In START,
        // pausing has no effect.
        if (taskStatus != STATUS.START) {
            // 到后台，取消轮询，记录时间戳
            cancelTimer()
            SPUtils.getInstance().put("timestamp", System.currentTimeMillis())
            Logs.logv("debug", "onBackground timestamp:" + SPUtils.getInstance().getLong("timestamp"))
        }
    }

    /**
     * Android calls onRestart only after onStop. A pause without a stop, such as another window
     * partly covering this one, leaves polling cancelled with nothing here to resume it.
     */
    override fun onRestart() {
        Logs.loge("debug", "onRestart")
        super.onRestart()
        if (taskStatus != STATUS.START) {
            // 从后台恢复，判断时间戳间隔，如果小于2分钟重新开启轮询
            // 如果大于2分钟且状态不是COMPLETE，取消任务；两种情况都会在弹窗关闭后退出页面
            val timestamp = SPUtils.getInstance().getLong("timestamp")
            Logs.logv("debug", "onForeground timestamp:" + SPUtils.getInstance().getLong("timestamp"))
            val currentTimeStamp = System.currentTimeMillis()
            Logs.logv("debug", "onForeground currentTimeStamp timestamp:$currentTimeStamp")
            val intervalTime = currentTimeStamp - timestamp
            Logs.logv("debug", "间隔时间:$intervalTime")
            // The limit is 120000 ms. For example, an absence of 90 seconds restarts polling with
            // an immediate poll, while 150 seconds ends the task.
            if (intervalTime < 2 * 60 * 1000) {
                Logs.logv("debug", "间隔时间小于2分钟")
                startTimer()
            } else {
                Logs.logv("debug", "间隔时间大于2分钟")
                // A completed task is not reported to the server on this path. The dialog shows
                // the last polled duration, and the screen closes when the dialog is dismissed.
                if (taskStatus == STATUS.COMPLETE) {
                    CommonDialogFragment.newInstance(DialogContent().apply {
                        content = "因您离开时间较长，本次打卡已自动结束！\n本次陪伴打卡有效时间：${currentMissionDuration}分钟"
                        showCancelBtn = false
                    })
                        .setOnDismissListener {
                            finish()
                        }
                        .show(supportFragmentManager,CommonDialogFragment::class.java.simpleName)
                } else {
                    // The failure notice cannot be cancelled and closes the screen on dismiss.
                    CommonDialogFragment.newInstance(DialogContent().apply {
                        content = "因中途退出，此次打卡任务失败！"
                        showCancelBtn = false
                    })
                        .setOnDismissListener {
                            finish()
                        }
                        .show(supportFragmentManager,CommonDialogFragment::class.java.simpleName)
                    // The cancel request is sent alongside the dialog, and its result is ignored
                    // in both callbacks.
                    clockInCancel(object : RequestHelper.OnDataBack<Boolean> {
                        override fun onData(
                            pData: Boolean?,
                            hasMore: Boolean?,
                            dataCount: String?
                        ) {

                        }

                        override fun onFail(resultStatus: ResultStatusBean?) {

                        }
                    })
                }
            }
        }
    }

}
