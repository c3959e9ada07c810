/*
 * Hosts the companion clock-in screen: ClockInHomeView runs the mission and reports back through
 * OnClockInListener, which this activity implements. onCreate keeps the screen on, registers the
 * listener and requests today's record and the mission list; back press, pause and restart are
 * forwarded to the view. In recording mode (clockInMode 2) an MP3RecorderV2 writing to audioFile
 * starts together with the start sound, and the listener calls pause, resume and stop it;
 * onDestroy stops it as well. At the end the award reply chooses a popup, and the result is either
 * sent as a post or kept as a local draft keyed by the recordId set through setMissionRecordId.
 */
package com.ixtanex.kangarooread.read_book.activity

import android.media.RingtoneManager
import android.os.Bundle
import android.util.ArrayMap
import android.view.WindowManager

import com.alibaba.fastjson.JSON
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.SimpleActivity
import com.ixtanex.kangarooread.components.clockIn.ClockInHomeView
import com.ixtanex.kangarooread.drafts.entity.LocalDraftBean
import com.ixtanex.kangarooread.home.entity.AudioBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.read_book.OnClockInListener
import com.ixtanex.kangarooread.read_book.entity.MissionBean
import com.ixtanex.kangarooread.read_book.entity.TodayRecordBean
import com.ixtanex.kangarooread.score.entity.CommitBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.audio.MP3RecorderV2
import com.ixtanex.kangarooread.utils.data_base.DataBaseUtils
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.popup.ClockInAwardPopup
import com.ixtanex.kangarooread.utils.popup.StoryTimeAwardPopup

import java.io.File

/**
 * 陪伴打卡: hosts ClockInHomeView (mission, running clock-in, completion). "FLAG" true is the
 * recording mode (clock-in mode 2, the reading is recorded to an mp3), false the timing mode (1).
 */
class SelectClockInMissionActivity : SimpleActivity(), OnClockInListener {

    /**
     * Read once, on first use; a missing extra means timing mode.
     */
    private val isRecordMode by lazy { intent.getBooleanExtra("FLAG", false) }

    private val homeView by lazy { findViewById<ClockInHomeView>(R.id.clock_in_home_view) }

    /**
     * Stays 0 until the view calls setMissionRecordId; saveLocalAudioCache uses it as the draft
     * id.
     */
    private var recordId = 0

    /**
     * Created by the first onAudioRecordStart and kept afterwards, even once stopped.
     */
    private var recorder: MP3RecorderV2? = null

    /**
     * The name takes the time of first access and is then fixed, so recording, draft and post all
     * use the same file. When getExternalFilesDir returns null, app-internal storage is used.
     */
    private val audioFile by lazy {
        File(getExternalFilesDir(null) ?: filesDir, "clock_in_${System.currentTimeMillis()}.mp3")
    }

    override fun getLayoutId(): Int = R.layout.activity_select_clock_in_mission

    override fun isImmerse(): Boolean = true

    override fun registerEventbus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The clock-in only counts while the page stays open, so the screen is kept on.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        homeView.setOnClockInBtnClick(this)
        // The two requests run independently, so their replies can arrive in either order.
        todayRecord()
        missionList()
    }

    /**
     * super is not called, so back press does not close the page by itself; the page closes
     * through finish in onFinishActivity or after posting or saving a draft.
     */
    override fun onBackPressed() {
        homeView.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        homeView.onPause()
    }

    override fun onRestart() {
        super.onRestart()
        homeView.onRestart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any recording still running when the page is destroyed, whatever state the view is
        // in.
        recorder?.stop()
    }

    private fun todayRecord() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.TODAY_RECORD, object : RequestHelper.OnDataBack<TodayRecordBean> {
            override fun onData(pData: TodayRecordBean?, hasMore: Boolean?, dataCount: String?) {
                // A status of 0 or less is a task left unfinished: starting again skips the start dialog.
                homeView.isTaskStarted(pData != null && pData.status <= 0)
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    private fun missionList() {
        RequestHelper.doBaseRequest(this, 0, null, null, Urls.MISSION_LIST, object : RequestHelper.OnDataBack<MutableList<MissionBean>> {
            override fun onData(pData: MutableList<MissionBean>?, hasMore: Boolean?, dataCount: String?) {
                // A null or empty list leaves the view's missions as they were.
                if (pData != null && pData.isNotEmpty()) {
                    homeView.setMissionList(pData)
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    override fun onFinishActivity() {
        finish()
    }

    override fun onMissionComplete(dailyId: Int, duration: Int, hasPost: Boolean, isRecordMode: Boolean, postId: Int, recordId: Int) {
        // Passes the completion straight back to homeView with every argument unchanged.
        homeView.onMissionComplete(dailyId, duration, hasPost, isRecordMode, postId, recordId)
    }

    override fun onPlayMissionStartMusic() {
        playSound()
        // In recording mode the reading is recorded from the moment the clock-in begins.
        if (clockInMode == 2) {
            onAudioRecordStart()
        }
    }

    override fun onPlayMissionCompleteMusic() {
        playSound()
    }

    private fun playSound() {
        // The safe call skips playing when getRingtone returns null.
        RingtoneManager.getRingtone(applicationContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
    }

    override fun onAudioRecordStart() {
        // Only the first call creates and starts a recorder. Because the field is never cleared,
        // later calls do nothing, even after a stop, so one visit records a single file.
        if (recorder == null) {
            recorder = MP3RecorderV2(audioFile)
            recorder?.start()
        }
    }

    override fun onAudioRecordStop() {
        // In timing mode no recorder exists, so stop, pause and resume all do nothing.
        recorder?.stop()
    }

    override fun onAudioRecordPause() {
        recorder?.pause()
    }

    override fun onAudioRecordResume() {
        recorder?.resume()
    }

    /**
     * Mode 2 is recording, 1 is timing; onPlayMissionStartMusic checks for 2 before it starts
     * recording.
     */
    override val clockInMode: Int get() = if (isRecordMode) 2 else 1

    override fun onNonePointsPopupShow() {
        AppUtil.showShort("打卡完成")
    }

    override fun onGetPointsPopupShow(bean: CommitBean) {
        // The points-only case and the both-points case open the same popup, which is given the
        // whole bean.
        ClockInAwardPopup(this, bean).showPopupWindow()
    }

    override fun onGetBothPointsPopupShow(bean: CommitBean) {
        ClockInAwardPopup(this, bean).showPopupWindow()
    }

    override fun onGetStoryTimePointsPopupShow(bean: CommitBean) {
        StoryTimeAwardPopup(this, bean).showPopupWindow()
    }

    override fun onSendRecordPost(dailyId: Int, duration: Int, postId: Int, recordId: Int) {
        // Posts with type 2 and source 3, passing duration twice and the mp3 path, then closes the
        // page.
        IntentHelper.showSendPostActivity(
            IntentHelper.getReadStatisticsRecordPostParams(dailyId, duration, 2, postId, recordId, 3, duration, audioFile.absolutePath)
        )
        finish()
    }

    override fun onSaveDrafts(dailyId: Int, duration: Int, postId: Int, recordId: Int) {
        // The recording was put in the draft box when the completion panel opened.
        AppUtil.showShort("已存入草稿箱")
        finish()
    }

    override fun onCommonDialogFragmentShow(content: DialogContent, listener: CommonDialogFragment.OnEnterListener) {
        // Both overloads show the dialog under the same fragment tag.
        CommonDialogFragment.newInstance(content).setOnEnterListener(listener)
            .show(supportFragmentManager, CommonDialogFragment::class.java.simpleName)
    }

    override fun onCommonDialogFragmentShow(content: DialogContent, listener: CommonDialogFragment.OnEnterListener, onDismissListener: CommonDialogFragment.OnDismissListener) {
        CommonDialogFragment.newInstance(content).setOnEnterListener(listener).setOnDismissListener(onDismissListener)
            .show(supportFragmentManager, CommonDialogFragment::class.java.simpleName)
    }

    override fun setMissionRecordId(recordId: Int) {
        this.recordId = recordId
    }

    /**
     * Asks for the award of the finished clock-in and shows the popup for what was earned.
     */
    override fun showGetPointsPopup(recordId: Int) {
        val param = ArrayMap<String, Any>()
        param["userClockInRecordId"] = recordId
        RequestHelper.doBaseRequest(this, 0, param, null, Urls.GET_AWARD_INFO, object : RequestHelper.OnDataBack<CommitBean> {
            override fun onData(pData: CommitBean?, hasMore: Boolean?, dataCount: String?) {
                // Checked in order. With points 5 and storyTimePoints 3 the both-points popup
                // shows; with 5 and 0 the points popup; with 0 and 3 the story-time popup. A null
                // reply or no positive count only toasts "打卡完成".
                when {
                    pData == null -> onNonePointsPopupShow()
                    pData.points > 0 && pData.storyTimePoints > 0 -> onGetBothPointsPopupShow(pData)
                    pData.points > 0 -> onGetPointsPopupShow(pData)
                    pData.storyTimePoints > 0 -> onGetStoryTimePointsPopupShow(pData)
                    else -> onNonePointsPopupShow()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    override fun onSendPostPopupShow(dailyId: Int, duration: Int, postId: Int, recordId: Int) {
        // The chosen homework type goes into the post parameters with source 3, and the page
        // closes after the post screen opens.
        ChooseHomeworkTypePopup(this, object : OnItemClickListener {
            override fun OnItemClick(type: Int) {
                IntentHelper.showSendPostActivity(IntentHelper.getReadStatisticsPostParams(dailyId, duration, type, postId, recordId, 3))
                finish()
            }
        }).showPopupWindow()
    }

    /**
     * Keeps the recording as a local draft (draft box), keyed by the clock-in record.
     */
    override fun saveLocalAudioCache(duration: Int, dailyId: Int) {
        // The draft id is recordId, so it depends on setMissionRecordId having run earlier;
        // otherwise it is 0.
        DataBaseUtils().addCacheDraft(LocalDraftBean().apply {
            id = recordId
            title = "陪伴打卡录音"
            updateTime = System.currentTimeMillis()
            // audioList is stored as JSON text: a one-element list with the duration and the local
            // mp3 path.
            audioList = JSON.toJSONString(listOf(AudioBean().apply {
                this.duration = duration
                url = audioFile.absolutePath
            }))
            clockInDailyId = dailyId
            this.duration = duration
            // Source 3 matches the value this page passes when it posts.
            postSource = 3
        })
    }
}
