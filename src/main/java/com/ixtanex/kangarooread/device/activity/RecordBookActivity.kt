/*
 * Runs a per-page audio screen for a picture book. In mode 1 the user records one MP3 per page,
 * and modes 2 and 3 play the story or interactive clips that each page provides. getData loads the
 * pages into bookPageAdapter and selects page 0 through onBookPageCheck. From then on mRecordAudio
 * is the current page that click handlers, player callbacks and setMediaUi all read. Playback goes
 * through audioPlay, whose onPrepared, onCompletion and onProgress callbacks update the UI and
 * chain to the next clip (singlePageIndex within a page, playAllIndex across pages). Submitting
 * runs uploadAudio, then submitAudio, then submitAudioSuccess, which deletes local caches and
 * finishes.
 */
package com.ixtanex.kangarooread.device.activity

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SDCardUtils
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.device.entity.RecordAudio
import com.ixtanex.kangarooread.device.entity.RecordAudioRequest
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnAudioStateChangeListener
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.OnProgressUpdateListener
import com.ixtanex.kangarooread.utils.ali.AliYunPutClient
import com.ixtanex.kangarooread.utils.audio.AudioPlayer
import com.ixtanex.kangarooread.utils.audio.MP3RecorderV2
import com.ixtanex.kangarooread.utils.dialog.CommonDialogFragment
import com.ixtanex.kangarooread.utils.dialog.DialogContent
import com.ixtanex.kangarooread.utils.fresco.showGifImage
import com.ixtanex.kangarooread.utils.permission.PermissionUtils
import com.ixtanex.kangarooread.utils.popup.GddChooseModePopup
import com.yanzhenjie.permission.PermissionListener

import java.io.File
import java.util.ArrayList
import java.util.Timer
import java.util.UUID

import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_record_book_vertical.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.jessyan.autosize.internal.CancelAdapt

import razerdp.basepopup.BasePopupWindow

/**
 * Registers itself in init as audioPlay's state and progress listener, and as the click listener
 * for the control views and the action-bar text.
 */
class RecordBookActivity : CommonActivity(), OnAudioStateChangeListener, OnProgressUpdateListener,
    CancelAdapt {

    /**
     * Read only by back(): when true, leaving asks for confirmation first; when false, back
     * finishes at once.
     */
    var haveNewRecords = false
    /**
     * Its data list is the ordered page list; playAllIndex, banner positions and scroll targets
     * are all indices into it.
     */
    internal val bookPageAdapter by lazy { BookPageAdapter(this) }
    private val bannerAdapter by lazy { BannerAdapter(this) }
    /**
     * Mirrors cb_all_play; in modes 2 and 3 with it true, tapping a page jumps playback to that
     * page instead of only selecting it.
     */
    private var isOfficialAutoPlay: Boolean = false
    /**
     * Non-null from the coroutine that starts recording until stopRecord or onDestroy clears it.
     */
    var mRecorder: MP3RecorderV2? = null
    /**
     * The currently selected page; must be assigned (first by getData via onBookPageCheck) before
     * any handler reads it, or lateinit access throws.
     */
    lateinit var mRecordAudio: RecordAudio
    /**
     * True while mode-1 "listen all" runs; onCompletion then advances with playNext instead of
     * stopping at the page.
     */
    private var isPlayAll: Boolean = false
    /**
     * Guards showDialog so the recording instructions appear at most once per activity instance.
     */
    private var isDialogShow: Boolean = false
    /**
     * Index of the page being played in sequential playback; shared by mode-1 play-all and the
     * mode 2/3 auto-play chain, both of which pre-increment it.
     */
    private var playAllIndex: Int = 0
    /**
     * Milliseconds reported by the prepared MediaPlayer; onCompletion uses it for the final time
     * label.
     */
    private var mDuration = 0
    /**
     * Position inside the current page's clip list; play() reads source[singlePageIndex], and page
     * changes and stopPlay reset it to 0.
     */
    private var singlePageIndex: Int = 0

    /**
     * In play-all, onBookPageCheck has already set UI state 4, so only a single playback switches
     * to the playing state 3 here.
     */
    override fun onPrepared(mp: MediaPlayer) {
        mDuration = mp.duration
        dismissProgressDialog()
        if (!isPlayAll) {
            setMediaUi(3)
        }
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
    }

    override fun onCompletion(mp: MediaPlayer) {
        // Rounds milliseconds to whole seconds, e.g. 12600 ms gives 12.6, which rounds to 13; both
        // sides of the label show that total, so it ends at full length.
        val sec = (mDuration / 1000.toDouble()).roundToInt()
        tvPlayTime.text = (
                AppUtil.parseTime(sec) + " / " + AppUtil.parseTime(sec)
                )

        Log.e("onCompletion", "$sec---$sec")

        //延迟处理播放完成后的下一步
        Handler(Looper.getMainLooper()).postDelayed({

            // Order matters: remaining clips of the same page come first, and only when the page
            // is exhausted does mode-specific page advancing run.
            if (!playSinglePageNextAudio()) {
                if (mode == 1) {
                    if (isPlayAll) {
                        playNext()
                    } else {
                        // Single listen in mode 1: after the last page, or when the next page is
                        // already recorded, the UI returns to waiting; otherwise the next,
                        // unrecorded page is selected for recording.
                        val position = bookPageAdapter.data.indexOf(mRecordAudio)

                        if (position == bookPageAdapter.data.size - 1) {
                            setMediaUi(2)
                        } else {
                            val next = bookPageAdapter.data[position + 1]
                            if (next.isRecorded()) {
                                setMediaUi(2)
                            } else {
                                onBookPageCheck(next)
                            }

                        }
                    }
                } else {

                    // Modes 2 and 3 continue to the next page only when the auto-play checkbox is
                    // checked.
                    if (cb_all_play.isChecked) {
                        playNextOfficialAudio()
                    } else {
                        setMediaUi(2)
                    }


                }
            }
        }, 200)
    }

    /**
     * Copies the current mode's clip list. If a clip remains after singlePageIndex it advances,
     * plays it and returns true; otherwise it resets the index and returns false. Example: 3 clips
     * at index 1 moves to 2, plays the third clip and returns true; at index 2 it resets to 0 and
     * returns false. An empty list gives 0 < -1, so false.
     */
    private fun playSinglePageNextAudio(): Boolean {
        val audios = when (mode) {
            1 -> {
                ArrayList<String>().apply {
                    addAll(mRecordAudio.audioList)
                }
            }
            2 -> {
                ArrayList<String>().apply {
                    addAll(mRecordAudio.storyAudioUrl)
                }
            }
            3 -> {
                ArrayList<String>().apply {
                    addAll(mRecordAudio.interactiveAudioUrl)
                }
            }
            else -> {
                ArrayList()
            }
        }


        if (singlePageIndex < audios.size - 1) {
            singlePageIndex++
            play()
            return true
        }
        singlePageIndex = 0
        return false
    }

    /**
     * Pre-increments playAllIndex and skips unrecorded pages by recursion. Past the end (e.g. 5
     * pages, index 4 becomes 5 > 4) it clicks the selected tvListenAll, whose handler ends
     * play-all.
     */
    private fun playNext() {

        if (++playAllIndex > bookPageAdapter.data.size - 1) {
            tvListenAll.performClick()
        } else {
            val next = bookPageAdapter.data[playAllIndex]
            if (next.isRecorded()) {
                mRecordAudio = next
                onBookPageCheck(next)
                play()
            } else {
                playNext()
            }
        }

    }

    /**
     * Same walk as playNext for modes 2 and 3, accepting only pages whose list for the current
     * mode is non-empty; past the last page it clicks ivPlay, which still carries its playing
     * selection from state 3, so the click takes the stop branch.
     */
    private fun playNextOfficialAudio() {
        if (++playAllIndex > bookPageAdapter.data.size - 1) {
            ivPlay.performClick()

        } else {


            val next = bookPageAdapter.data[playAllIndex]
            // && binds tighter than ||, so this reads as (mode 2 with story clips) or (mode 3 with
            // interactive clips).
            if (mode == 2 && next.storyAudioUrl.isNotEmpty() || mode == 3 && next.interactiveAudioUrl.isNotEmpty()) {
                mRecordAudio = next
                onBookPageCheck(next)
                play()

            } else {
                playNextOfficialAudio()
            }


        }
    }

    /**
     * The progress argument is not used; the position and total come from audioPlay in
     * milliseconds and are rounded to seconds, e.g. 61499 ms gives 61.
     */
    override fun onProgress(progress: Int) {
        tvPlayTime.visibility = View.VISIBLE


        val current = (audioPlay.currentPosition / 1000.toDouble()).roundToInt()
        val duration = (audioPlay.totalDuration / 1000.toDouble()).roundToInt()


        Log.e("onProgress", "$current---$duration")
        tvPlayTime.text = AppUtil.parseTime(current) + " / " + AppUtil.parseTime(duration)

    }


    /**
     * Recording lifecycle; startRecord sets IS_RECORDING and a successful stopRecord sets FINISH.
     */
    enum class STATUS { START, IS_RECORDING, IS_PAUSE, FINISH }


    /**
     * Also selects which clip list play() and playSinglePageNextAudio use; it can be set from the
     * mode popup or the "MODE" intent extra.
     */
    var mode = 1//1录制，2泛听，3精听
    var status = STATUS.START

    /**
     * Measured from vpBanner after layout, in getData, just before bannerAdapter is attached.
     */
    var bannerWidth = 0
    var bannerHeight = 0

    override fun isImmerse(): Boolean {
        return true
    }


    override fun showBackBtn(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()
    }


    override fun getActionBarBackgroundColor(): Int {
        return 0
    }

    override fun getActionBarTitle(): String {
        return "录制绘本"
    }



    /**
     * Wiring happens before getData, so listeners are in place when the first page is selected.
     */
    private fun init() {
        // Keeps the display on for the whole time this screen is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRightText("提交", 15f)
        setRightTextColor(Color.parseColor("#FF8811"))
        // The banner cannot be swiped; it only moves through setCurrentItem when a page is
        // selected.
        vpBanner.isUserInputEnabled = false
        // Stays disabled until setMediaUi or setRecordProgress finds at least one recorded page.
        tvListenAll.isEnabled = false

        val title = intent.getStringExtra("name")
        setTitle(title ?: "")

        // With no item animator, the frequent notifyDataSetChanged and notifyItemChanged calls
        // redraw without change animations.
        rvBook.itemAnimator = null
        rvBook.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        rvBook.addItemDecoration(BookItemDecoration())
        // Page taps are ignored while recording or when the tapped page is already current. In
        // mode 1, or in modes 2/3 without auto-play, a tap jumps play-all to that page or selects
        // it. With auto-play in modes 2/3, a tap plays that page or the next page that has audio.
        bookPageAdapter.setOnItemClickListener { adapter, view, position ->

            if (ivRecord.isSelected) {
                AppUtil.showShort("正在录音...")
                return@setOnItemClickListener
            }

            val item = bookPageAdapter.getItem(position)
            // Compares with ==, so it relies on RecordAudio equality, and it runs before the null
            // check.
            if (mRecordAudio == item) return@setOnItemClickListener
            if (item == null) return@setOnItemClickListener

            if (mode == 1 || !isOfficialAutoPlay) {
                if (isPlayAll) {

                    // During play-all, a page without its own recording cannot be jumped to.
                    if (item.audioList.isEmpty()) {
                        AppUtil.showShort("正在试听全部...")
                        return@setOnItemClickListener
                    }

                    stopPlay()
                    playAllIndex = position
                    mRecordAudio = item

                    // Refreshes every item so the previous and the new current page redraw, and
                    // posts the scroll until after that pass.
                    bookPageAdapter.notifyDataSetChanged()

                    val index = bookPageAdapter.data.indexOf(mRecordAudio)
                    rvBook.post {
                        scrollToPosition(index)
                        vpBanner.setCurrentItem(index, true)
                    }

                    play()

                } else {
                    // Only the immediately preceding page is checked; position > 0 keeps position
                    // - 1 a valid index for the non-null assertion.
                    if (position > 0 && !item.isRecorded() && bookPageAdapter.getItem(
                            position - 1
                        )!!.isRecorded().not() && mode == 1
                    ) {

                        DialogContent().apply {
                            this.title = "前面有页面未录制音频，是否跳过？"
                            this.ok = "跳过"
                        }.let {
                            CommonDialogFragment.newInstance(it)
                                .setOnEnterListener(SkipPageListener(this@RecordBookActivity, item))
                                .show(supportFragmentManager, UUID.randomUUID().toString())
                        }
                        return@setOnItemClickListener
                    }
                    onBookPageCheck(item)
                }
            } else {


                if (mode == 2 && item.storyAudioUrl.isNotEmpty() || mode == 3 && item.interactiveAudioUrl.isNotEmpty()) {
                    playAllIndex = position
                    onBookPageCheck(item)
                    // onBookPageCheck has just stopped playback and set state 2, leaving ivPlay
                    // unselected, so this click goes down onClick's start-playback branch.
                    ivPlay.callOnClick()
                } else {
                    // playNextOfficialAudio pre-increments, so the search for a playable page
                    // starts at position + 1.
                    playAllIndex = position
                    playNextOfficialAudio()
                }

            }


        }
        rvBook.adapter = bookPageAdapter

        audioPlay.setOnAudioStateChangeListener(this)
        audioPlay.setOnProgressUpdateListener(this)

        // All of these route to onClick, which dispatches on the view id.
        ivRecord.setOnClickListener(this)
        ivPlay.setOnClickListener(this)
        ivReRecord.setOnClickListener(this)
        ivNext.setOnClickListener(this)
        ivNext1.setOnClickListener(this)
        tvListenAll.setOnClickListener(this)
        btn_text.setOnClickListener(this)

        //完全自动播放
        cb_all_play.setOnCheckedChangeListener { buttonView, isChecked ->
            isOfficialAutoPlay = isChecked

            if (isChecked) {
                if (bookPageAdapter.data.indexOf(mRecordAudio) != -1) {  //如果为-1 不设置，保持默认0
                    playAllIndex =
                        bookPageAdapter.data.indexOf(
                            mRecordAudio
                        )
                }
            }
        }

        setRightTextClick(this)
        getData()


        // Re-registers ivRecord's click handling so that repeated taps within 500 ms are dropped,
        // since each tap toggles recording.
        ClickUtils.applySingleDebouncing(ivRecord, 500L, this)
    }


    /**
     * super.onClick runs first, then the id decides the action.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        when (v?.id) {

            R.id.ivRecord -> {
                Logs.loge("MP3", "ivRecord click")

                // A selected ivRecord means recording is active; stopRecord returns false for
                // recordings under 2 seconds and leaves them running.
                if (ivRecord.isSelected) {
                    //正在录制中
                    val stopResult = stopRecord()
                    if (stopResult) {

                        // After a successful stop, the next page is selected if it is unrecorded;
                        // otherwise the UI waits. Example: stopping on page 2 of 5 with page 3
                        // unrecorded selects page 3 ready to record.
                        val next =
                            bookPageAdapter.data.indexOf(mRecordAudio) + 1
                        if (next < bookPageAdapter.data.size) {
                            val nextAudio = bookPageAdapter.data[next]

                            if (nextAudio.isRecorded()) {
                                setMediaUi(2)
                            } else {
                                onBookPageCheck(nextAudio)
                            }
                        } else {
                            setMediaUi(2)
                        }
                    }


                } else {
                    // Free bytes divided by 1000 twice give decimal megabytes, e.g. 80,000,000
                    // bytes gives 80, which is below 100, so recording is refused.
                    val size =
                        SDCardUtils.getExternalAvailableSize() / 1000 / 1000
                    Logs.loge("debug", "sdcard size:$size")
                    if (SDCardUtils.getExternalAvailableSize() / 1000 / 1000 < 100) {
                        AppUtil.showShort("SD卡内存不足，无法录音")
                        return
                    }
                    val dir = getExternalFilesDir("audio")

                    // Named bookId_pageId.mp3 in the app's external "audio" directory, the same
                    // path getSingleAudioCacheFile builds, so each page has exactly one cache file
                    // name.
                    val file = File(
                        dir,
                        mRecordAudio.bookId.toString() + "_" + mRecordAudio.pageId.toString() + ".mp3"
                    )

                    startRecord(file)
                }

            }

            R.id.ivPlay -> {
                // In modes 2 and 3 a page without clips for that mode cannot be played.
                if (mode == 2) {
                    if (mRecordAudio.storyAudioUrl.isEmpty()) {
                        AppUtil.showShort("暂无全文音频")
                        return
                    }
                }

                if (mode == 3) {
                    if (mRecordAudio.interactiveAudioUrl.isEmpty()) {
                        AppUtil.showShort("暂无互动音频")
                        return
                    }
                }

                // During play-all, the play button ends play-all through tvListenAll's own toggle.
                if (tvListenAll.isSelected) {
                    tvListenAll.performClick()
                    return
                }
                if (ivPlay.isSelected) {
                    stopPlay()
                    setMediaUi(2)

                } else {

                    // onPrepared dismisses this dialog once the player is ready.
                    showProgressDialog()
                    startPlay()
                }
            }
            // On confirmation this clears only the in-memory list, returns to record state and
            // recounts progress; the cache file on disk is not deleted here.
            R.id.ivReRecord -> {

                DialogContent().apply {
                    this.title = "重新录制将覆盖该页面 历史音频，确认重新录制？"
                    this.ok = "重新录制"
                }.let {
                    CommonDialogFragment.newInstance(it)
                        .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                mRecordAudio.audioList.clear()
                                setMediaUi(0)
                                setRecordProgress()
                            }

                            override fun onClickCancel() {
                            }
                        })
                        .show(supportFragmentManager, UUID.randomUUID().toString())
                }
            }
            // Both next buttons reuse the action-bar submit path, including its guards.
            R.id.ivNext, R.id.ivNext1 -> {
                tv_actionbar_right.performClick()
            }
            // Toggles play-all; stopping restores the label, clears isPlayAll, returns the UI to
            // waiting and stops the player.
            R.id.tvListenAll -> {
                if (ivRecord.isSelected) {
                    Toast.makeText(this, "正在录音...", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tvListenAll.isSelected) {
                    tvListenAll.isSelected = false
                    tvListenAll.text = "全部试听"
                    isPlayAll = false
                    setMediaUi(2)
                    stopPlay()
                } else {
                    tvListenAll.isSelected = true
                    tvListenAll.text = "结束试听"
                    startPlayAll()
                }

            }
            // Submitting is refused while recording, playing all or playing a single page;
            // confirmation runs uploadAudio(false).
            R.id.tv_actionbar_right -> {
                if (ivRecord.isSelected) {
                    AppUtil.showShort("正在录音...")
                    return
                }
                if (tvListenAll.isSelected) {
                    AppUtil.showShort("正在试听全部...")
                    return
                }

                if (ivPlay.isSelected) {
                    AppUtil.showShort("正在试听...")
                    return
                }

                DialogContent().apply {
                    this.title = "录制完成，确认上传？"
                    this.ok = "上传"
                    this.cancel = "再看看"
                }.let {
                    CommonDialogFragment.newInstance(it)
                        .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                            override fun onClickOk() {
                                uploadAudio(false)
                            }

                            override fun onClickCancel() {
                            }


                        })
                        .show(supportFragmentManager, UUID.randomUUID().toString())
                }


            }

            // A selected btn_text means the text panel is hidden.
            R.id.btn_text -> {


                if (btn_text.isSelected) {

                    btn_text.isSelected = false
                    nsv_text.visibility = View.VISIBLE

                } else {

                    btn_text.isSelected = true
                    nsv_text.visibility =View.GONE

                }
            }
        }

    }

    /**
     * Example: bookId 7 and pageId 3 give "7_3.mp3" under getExternalFilesDir("audio").
     */
    internal fun getSingleAudioCacheFile(bean: RecordAudio): File {
        return File(getExternalFilesDir("audio"), bean.bookId.toString() + "_" + bean.pageId + ".mp3")
    }

    internal fun singleAudioCacheExist(bean: RecordAudio): Boolean {
        return getSingleAudioCacheFile(bean).exists()
    }

    /**
     * True as soon as any page in the list has a cache file on disk.
     */
    internal fun cacheExist(list: List<RecordAudio>): Boolean {
        list.forEach {
            if (singleAudioCacheExist(it)) return true
        }
        return false
    }

    /**
     * Deletes each page's existing cache file; submitAudioSuccess calls it on the IO dispatcher.
     */
    private fun deleteAllCaches(mutableList:List<RecordAudio>){
        mutableList.forEach {
            if (singleAudioCacheExist(it)) {
                FileUtils.delete(getSingleAudioCacheFile(it))
            }
        }
    }

    /**
     * Only pages whose first audio entry is a local path need uploading; pages with an http URL
     * were uploaded before. With nothing to upload, the list is submitted directly.
     */
    private fun uploadAudio(isBack: Boolean) {
        showProgressDialog()

        //准备上传
        val needUploadList =
            arrayListOf<RecordAudio>().apply {
                bookPageAdapter.data.forEach {
                    val audioList = it.audioList
                    // Example: "http…" entries are skipped, while a path that stopRecord stored,
                    // such as the app's audio/7_3.mp3, is queued.
                    if (audioList.isNotEmpty() && !audioList[0].startsWith("http")) {
                        this.add(
                            it
                        )
                    }
                }
            }

        if (needUploadList.isNotEmpty()) {
            val size = needUploadList.size
            // One shared IntRef counter and the total size go into every UploadCallback, together
            // with the page's list and isBack.
            val count = Ref.IntRef()

            val audioUploadClient = aliYunPutClient

            for (item in needUploadList) {
                val nativeAudioList = item.audioList
                val singleAudio =
                    nativeAudioList[0]

                // Only entry 0 of each page's list is uploaded, matching stopRecord, which stores
                // a single path.
                audioUploadClient.putAudio(singleAudio, "resource/bookVoice/", UploadCallback(nativeAudioList, count, size, this,isBack))
            }
        } else {
            submitAudio(isBack)
            finish()

        }

    }

     /**
      * Created on first upload with the application context and the SHANGHAI endpoint.
      */
     private val aliYunPutClient by lazy {
         AliYunPutClient(
             this.applicationContext,
             AliYunPutClient.ENDPOINT.SHANGHAI
         )
     }

    //提交上传之前绘本的所有音频
    internal fun submitAudio(isBack: Boolean) {
        val params = ArrayMap<String, Any>().apply {
            this["bookId"] = intent.getStringExtra("id") ?: "0"


            val dataList = bookPageAdapter.data.filter {
                it.isRecorded()
            }

            val pageAudioList = ArrayList<RecordAudioRequest>(dataList.size)
            dataList.forEach {
                val ra = RecordAudioRequest().apply {
                    this.pageId = it.pageId.toString()
                    this.audio = it.audioList[0]
                    this.duration = it.duration
                }

                pageAudioList .add(ra)
            }

            this["pageAudiosList"] = pageAudioList

        }
        // On success the result is handled on the main dispatcher; on failure the progress dialog
        // closes and any server message is shown.
        RequestHelper.doBaseRequest(
            this, 1,
            params, null, Urls.UPLOAD_BOOK_AUDIO,
            object : RequestHelper.OnDataBack<Int> {
                override fun onData(res: Int?, hasMore: Boolean?, dataCount: String?) {

                    GlobalScope.launch(Dispatchers.Main) {
                        // Asserts a non-null result and passes it back to the caller as "status".
                        submitAudioSuccess(res!!)
                    }


                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }

                }
            })
    }

    /**
     * Deletes the page caches off the main thread, then closes the dialog, returns RESULT_OK with
     * the book id and status, and finishes.
     */
    internal suspend fun submitAudioSuccess(pData: Int) {
        //清空缓存
        withContext(Dispatchers.IO){
            val mutableList = bookPageAdapter.data
            deleteAllCaches(mutableList)
        }

        dismissProgressDialog()

        AppUtil.showShort("发布成功!")
        setResult(
            RESULT_OK,
            Intent().putExtra("id", intent.getStringExtra("id"))
                .putExtra("status", pData)
        )
        finish()
    }

    private fun startPlay() {
        play()
    }

    /**
     * Play-all starts at the first recorded page; tvListenAll is only enabled when such a page
     * exists, which keeps playAllIndex from being -1 here.
     */
    private fun startPlayAll() {
        isPlayAll = true
        playAllIndex = bookPageAdapter.data.indexOfFirst { it.isRecorded() }

        val pageOptimization = bookPageAdapter.data[playAllIndex]
        mRecordAudio = pageOptimization

        onBookPageCheck(pageOptimization)

        play()
    }

    /**
     * UI states: 0 ready to record, 1 recording, 2 waiting to play, 3 playing, 4 playing all. The
     * shared part runs first: the submit buttons are shown only on the last page, and listen-all
     * is enabled if anything is recorded.
     */
    internal fun setMediaUi(status: Int) {
        //先判断是否最后一页---》提交按钮的样式， 然后才是tvListenAll按钮能否启动
        val isLastOne = bookPageAdapter.data.indexOf(mRecordAudio) == bookPageAdapter.data.size - 1

        if (isLastOne) {
            ivNext.setImageResource(R.drawable.selector_submit)
            tvNext.text = "提交"

            ivNext1.setImageResource(R.drawable.selector_submit)
            tvNext1.text = "提交"

            ivNext.visibility = View.VISIBLE
            tvNext.visibility = View.VISIBLE

            ivNext1.visibility = View.VISIBLE
            tvNext1.visibility = View.VISIBLE
        } else {
            ivNext.visibility = View.GONE
            tvNext.visibility = View.GONE

            ivNext1.visibility = View.GONE
            tvNext1.visibility = View.GONE
        }

        //试听全部可否点击
        tvListenAll.isEnabled = checkRecorded()

        // Next/submit is enabled unless this is the last page and nothing is recorded. Example:
        // last page with zero recordings gives false || false, so submit is disabled.
        val enableLast = tvListenAll.isEnabled || !isLastOne

        when (status) {
            0 -> {//0 录制模式
                groupRecord.visibility = View.VISIBLE
                groupPlay.visibility = View.GONE

                clRecordTime.visibility = View.GONE
                tvPlayTime.visibility = View.GONE

                ivRecordTime.setImageURI("")

                ivRecord.isSelected = false

                ivPlay.isSelected = false
                tvRecord.text = "开始录制"

                ivNext.isEnabled = enableLast
                tvNext.isEnabled = enableLast
                ivNext1.isEnabled = enableLast
                tvNext1.isEnabled = enableLast
            }
            1 -> {//1 录制中
                // Shows the animated wave from an app resource at 18 dp square while recording.
                showGifImage(ivRecordTime,
                    "res://com.ixtanex.kangarooread/${R.mipmap.gif_audio_wave}",
                    ConvertUtils.dp2px(18F),
                    ConvertUtils.dp2px(18F)
                )

                groupRecord.visibility = View.VISIBLE
                groupPlay.visibility = View.GONE

                clRecordTime.visibility = View.VISIBLE
                tvRecordTime.text = "00:00"

                ivRecord.isSelected = true
                tvRecord.text = "点击完成"

                ivNext.isEnabled = false
                tvNext.isEnabled = false

                ivNext1.isEnabled = false
                tvNext1.isEnabled = false
            }
            2 -> {//2 待播放
                groupRecord.visibility = View.GONE
                groupPlay.visibility = View.VISIBLE

                tvPlayTime.visibility = View.GONE

                //非录制模式隐藏重录
                ivReRecord.visibility = if (mode == 1) View.VISIBLE else View.GONE
                tvReRecord.visibility = if (mode == 1) View.VISIBLE else View.GONE

                ivPlay.isSelected = false
                ivRecord.isSelected = false

                tvRecord.text = "开始录制"
                tvPlay.text = when (mode) {
                    1 -> "试听"
                    2 -> "全文播放"
                    else -> "互动播放"
                }


                ivReRecord.isEnabled = true
                tvReRecord.isEnabled = true

                ivPlay.isEnabled = true
                tvPlay.isEnabled = true

                ivNext.isEnabled = enableLast
                tvNext.isEnabled = enableLast

                ivNext1.isEnabled = enableLast
                tvNext1.isEnabled = enableLast


                // Modes 2 and 3 never show submit, whichever page is current.
                if (mode != 1) {
                    ivNext.visibility = View.GONE
                    tvNext.visibility = View.GONE

                    ivNext1.visibility = View.GONE
                    tvNext1.visibility = View.GONE
                }
            }
            3 -> {//3 播放中
                groupRecord.visibility = View.GONE
                groupPlay.visibility = View.VISIBLE

                ivReRecord.visibility = View.GONE
                tvReRecord.visibility = View.GONE

                ivReRecord.isEnabled = false
                tvReRecord.isEnabled = false


                tvPlayTime.visibility = View.GONE

                ivPlay.isSelected = true
                tvPlay.text = if (mode == 1) "结束试听" else "结束"

                ivNext.visibility = View.GONE
                tvNext.visibility = View.GONE
            }
            4 -> {//4 全部试听

                groupRecord.visibility = View.GONE
                groupPlay.visibility = View.VISIBLE

                tvPlayTime.visibility = View.GONE

                ivPlay.isSelected = true
                ivPlay.isEnabled = true

                tvPlay.isEnabled = true
                tvPlay.text = if (mode == 1) "结束试听" else {
                    if (mode == 2) "结束泛听" else "结束精听"
                }

                ivReRecord.visibility = View.GONE
                tvReRecord.visibility = View.GONE

                ivReRecord.isEnabled = false
                tvReRecord.isEnabled = false

                ivNext.visibility = View.GONE
                tvNext.visibility = View.GONE

            }
        }
        // Only the current page's list item is redrawn.
        bookPageAdapter.notifyItemChanged(bookPageAdapter.data.indexOf(mRecordAudio))
    }

    private fun checkRecorded(): Boolean {
        bookPageAdapter.data.forEach {
            if (it.isRecorded()) return true
        }

        return false
    }

    /**
     * Request code passed to the permission check.
     */
    private val PERMISSIONS_AUDIO: Int = 10001

    /**
     * On grant, recording starts only when no timer exists: seconds is reset, the label updated
     * and a Timer task scheduled immediately and then every 1000 ms; the recorder is then created
     * and started in a main-dispatcher coroutine. A denial only shows a toast.
     */
    private fun startRecord(file: File) {

        PermissionUtils(applicationContext).checkPermission(
            PERMISSIONS_AUDIO,
            "android.permission.RECORD_AUDIO",
            object : PermissionListener {
                override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                    // A non-null timer means recording is already running, so repeated grants do
                    // not start a second recorder.
                    if (timer == null) {
                        seconds = 0
                        status = STATUS.IS_RECORDING
                        setRecordingTime()

                        timer = Timer()
                        timer!!.schedule(RecordTimerTask(this@RecordBookActivity), 0, 1000)

                        GlobalScope.launch(Dispatchers.Main) {

                            mRecorder = MP3RecorderV2(file)

                            mRecorder?.start()

                            waitForStartRecord()

                        }

                    }
                }

                override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {

                    AppUtil.showShort("权限授予失败")
                }

            })

    }

    /**
     * Suspends for 100 ms; nothing in the calling coroutine runs after it.
     */
    private suspend fun waitForStartRecord() {
        delay(100)
    }

    /**
     * Leaving the foreground ends play-all, or else stops single playback and tries to stop
     * recording, so nothing keeps running in the background.
     */
    override fun onPause() {
        super.onPause()

        if (tvListenAll.isSelected) {
            tvListenAll.isSelected = false

            tvListenAll.text = "全部试听"
            isPlayAll = false
            setMediaUi(2)
            stopPlay()
        } else {
            if (ivPlay.isSelected) {
                stopPlay()
                setMediaUi(2)
            }

            if (ivRecord.isSelected) {
                val stopResult = stopRecord()
                if (stopResult) {
                    setMediaUi(2)
                }
            }
        }
    }

    /**
     * Elapsed recording seconds: reset in startRecord, shown by setRecordingTime, required to be
     * at least 2 and saved as the page duration in stopRecord.
     */
    var seconds = 0
    /**
     * Non-null only while recording, so startRecord and stopRecord use it as the recording flag.
     */
    private var timer: Timer? = null


    internal fun setRecordingTime() {
        tvRecordTime.text = (parseTime(seconds))
    }

    /**
     * Formats seconds as mm:ss with zero padding. Example: 125 gives 2 min 5 s, so "02:05"; 45
     * gives "00:45"; negative input gives "00:00"; 6000 gives "100:00", since minutes are not
     * capped.
     */
    fun parseTime(duration: Int): String {
        if (duration < 0) return "00:00"
        var secondsShow = 0//秒
        var minutes = 0//分
        if (duration < 60) {
            secondsShow = duration
        } else {
            minutes = duration / 60
            secondsShow = duration % 60
        }

        val minuteShow = if (minutes < 10) "0$minutes" else "" + minutes
        val secondShow = if (secondsShow < 10) "0$secondsShow" else "" + secondsShow

        return "$minuteShow:$secondShow"

    }


    /**
     * Acts only while a timer exists. Under 2 seconds it returns false and recording continues;
     * otherwise it cancels the timer, stores the file path and duration on the page, stops and
     * drops the recorder, and updates progress.
     */
    internal fun stopRecord(): Boolean {

        timer?.let {

            if (seconds < 2) {
                AppUtil.showShort("录制时长过短")
                return false
            }

            status = STATUS.FINISH

            timer!!.cancel()


            // Replaces the list rather than appending, so a page holds only its latest local
            // recording.
            mRecordAudio.audioList = ArrayList<String>()
            mRecordAudio.audioList.add(mRecorder!!.recordFile.path)
            mRecordAudio.duration = seconds

            mRecorder?.stop()
            mRecorder = null

            timer = null

            setRecordProgress()

            return true
        }

        return false
    }


    /**
     * The single page-selection path: it stops playback, resets the clip index, sets the current
     * page, redraws the list, and after layout scrolls the list, moves the banner and fills the
     * text panel; then it picks the UI state.
     */
    internal fun onBookPageCheck(item: RecordAudio) {

        stopPlay()

        singlePageIndex = 0

        mRecordAudio = item

        bookPageAdapter.notifyDataSetChanged()

        val index = bookPageAdapter.data.indexOf(mRecordAudio)
        rvBook.post {
            scrollToPosition(index)
            vpBanner.setCurrentItem(index, true)

            // Lines are joined with "\n" except after the last one, e.g. ["a","b","c"] gives
            // "a\nb\nc".
            tv_book_des.text = if (item.content.isEmpty()) {
                "暂无互动文稿"
            } else {
                var temp = ""
                item.content.forEach {
                    val line = if (it == item.content[item.content.size - 1]) {
                        it
                    } else {
                        "$it\n"
                    }
                    temp = "$temp$line"
                }
                temp
            }
        }


        // Mode 1 picks state 4 during play-all, 2 for a recorded page and 0 otherwise; modes 2 and
        // 3 always wait in state 2.
        if (mode == 1) {

            if (item.isRecorded()) {
                groupRecord.visibility = View.GONE
                groupPlay.visibility = View.VISIBLE
            } else {
                groupRecord.visibility = View.VISIBLE
                groupPlay.visibility = View.GONE
            }

            if (isPlayAll) {
                setMediaUi(4)
            } else {
                if (mRecordAudio.isRecorded()) {
                    setMediaUi(2)
                } else {
                    setMediaUi(0)
                }
            }
        } else {
            setMediaUi(2)
        }
    }


    private fun scrollToPosition(position: Int) {

        // Scrolls only when the list has a LinearLayoutManager; the shared scroller gets a new
        // target on each call.
        if (rvBook != null && rvBook.layoutManager != null && rvBook.layoutManager is LinearLayoutManager) {
            smoothScroller.targetPosition = position //准备滚动的条目
            val layoutManager = rvBook.layoutManager
            (layoutManager as LinearLayoutManager).startSmoothScroll(smoothScroller) //开始平滑滚动
        }
    }

    /**
     * Speed is 100 ms per inch divided by the screen dpi. Example: at 480 dpi this is about 0.208
     * ms per pixel, so 1000 px takes about 208 ms.
     */
    private val smoothScroller: LinearSmoothScroller by lazy { //平滑滚动器，弹性滑动条目，用于设置recycleview滚动效果的
        object : LinearSmoothScroller(applicationContext) {
            private val MILLISECONDS_PER_INCH: Float by lazy { //每一个英寸所需滚动的毫秒数
                100F
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float { //返回滚动每个像素所需要的毫秒数
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
            }

            override fun onStop() {
            }
        }
    }

    /**
     * Showing also resets btn_text to unselected, so the text panel starts visible.
     */
    private fun showAudioText(show: Boolean) {
        if (show) {
            btn_text.visibility = View.VISIBLE
            btn_text.isSelected = false
            nsv_text.visibility = View.VISIBLE
        } else {
            btn_text.visibility = View.GONE
            nsv_text.visibility = View.GONE
        }
    }

    private fun showCheckBox(show: Boolean) {
        if (show) {
            cb_all_play.visibility = View.VISIBLE
        } else {
            cb_all_play.visibility = View.GONE
        }
    }

    /**
     * The listen-all button and the progress label exist only in recording mode.
     */
    private fun showRecordModeAllPlay() {
        tvListenAll.visibility = if (mode == 1) View.VISIBLE else View.GONE
        tvProgress.visibility = if (mode == 1) View.VISIBLE else View.GONE
    }


    /**
     * The chosen position becomes mode. Mode 1 restores the recording UI and submit text and hides
     * the checkbox; modes 2 and 3 stop playback, wait in state 2 and show the checkbox. Mode 1
     * also shows the instructions. On dismiss, the text panel follows interactive audio in mode 1
     * and appears only in mode 3 otherwise.
     */
    private fun showPopup(mode: Int, haveStoryAudios: Boolean, haveInteractiveAudios: Boolean) {
        val popup =
            GddChooseModePopup(
                applicationContext,
                mode,
                haveStoryAudios,
                haveInteractiveAudios,
                object : OnItemClickListener {
                    override fun OnItemClick(position: Int) {
                        this@RecordBookActivity.mode = position

                        if (this@RecordBookActivity.mode == 1) {
                            if (isPlayAll) {
                                setMediaUi(4)
                            } else {
                                if (mRecordAudio.isRecorded()) {
                                    setMediaUi(2)
                                } else {
                                    setMediaUi(0)
                                }
                            }

                            showCheckBox(false)
                            showRightText(true)

                        } else {
                            stopPlay()
                            setMediaUi(2)

                            showCheckBox(true)
                            showRightText(false)

                        }

                        bookPageAdapter.notifyDataSetChanged()
                        showRecordModeAllPlay()



                        if (this@RecordBookActivity.mode == 1) {
                            showDialog(bookPageAdapter.data)
                        }


                    }
                })


        popup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {

                if (this@RecordBookActivity.mode == 1) {
                    showAudioText(haveInteractiveAudios)
                } else {
                    showAudioText(this@RecordBookActivity.mode == 3)
                }
            }
        })

        popup.showPopupWindow()
    }

    private fun showDialog(pData: List<RecordAudio>) {


        // Set before the dialog is built, so a second call while it is open also returns.
        if (isDialogShow) return
        isDialogShow = true


        DialogContent().apply {
            this.title = "录制说明"
            this.content = "1. 请选择一个相对安静的录制环境\n" +
                    "2. 录制时请保持声音洪亮\n" +
                    "3. 每页录制时长最多10分钟\n" +
                    "4. 环衬和版权页可自由发挥或跳过\n" +
                    "5. 录制完成后不要忘记提交哦"
            this.ok = "确定"
            this.showCancelBtn = false
            this.gravity = Gravity.START
        }.let {
            CommonDialogFragment.newInstance(it)
                .setOnEnterListener(ShowDialogListener(pData, this@RecordBookActivity))
                .show(supportFragmentManager, UUID.randomUUID().toString())
        }
    }

    /**
     * Loads the pages for the "id" extra. On success it fills the adapter, attaches the banner
     * after layout, selects page 0 and counts progress. A "MODE" extra of 0 offers the mode popup
     * when any page has story or interactive clips, or else falls back to mode 1; any other value
     * is used as the mode.
     */
    private fun getData() {
        showProgressDialog()


        RequestHelper.doBaseRequest(
            this, 0,
            null, arrayOf(intent.getStringExtra("id") ?: "0"), Urls.PAGE_AUDIO_INFO,
            object : RequestHelper.OnDataBack<List<RecordAudio>> {
                override fun onData(
                    pData: List<RecordAudio>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {

                    dismissProgressDialog()

                    bookPageAdapter.setNewData(pData)


                    vpBanner.post {

                        Logs.loge("debug", "width:${vpBanner.width},height:${vpBanner.height}")
                        bannerWidth = vpBanner.width
                        bannerHeight = vpBanner.height

                        vpBanner.adapter = bannerAdapter

                    }


                    // Runs before the mode is decided below, so page 0 is first shown using mode's
                    // current value; data[0] needs a non-empty list.
                    onBookPageCheck(bookPageAdapter.data[0])
                    setRecordProgress()

                    val mode = intent.getIntExtra("MODE", 0)


                    if (mode == 0) {

                        val dataList = pData ?: ArrayList<RecordAudio>()
                        val haveStoryAudios = dataList.any {
                            it.storyAudioUrl.isNotEmpty()
                        }

                        val haveInteractiveAudios = dataList.any {
                            it.interactiveAudioUrl.isNotEmpty()
                        }

                        if (haveStoryAudios || haveInteractiveAudios) {

                            showPopup(
                                this@RecordBookActivity.mode,
                                haveStoryAudios,
                                haveInteractiveAudios
                            )
                        } else {

                            this@RecordBookActivity.mode = 1
                            showAudioText(haveInteractiveAudios)
                            showDialog(bookPageAdapter.data)

                        }
                    } else {

                        val haveInteractiveAudios =
                            (pData ?: ArrayList<RecordAudio>()).any {
                                it.interactiveAudioUrl.isNotEmpty()
                            }

                        this@RecordBookActivity.mode = intent.getIntExtra("MODE", 0)

                        showAudioText(haveInteractiveAudios)
                        showDialog(bookPageAdapter.data)

                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()
                    resultStatus?.let {
                        AppUtil.showShort(it.message)
                    }

                }
            })

    }


    /**
     * Example: 3 of 10 pages recorded gives "…3/10"; listen-all and submit are enabled only when
     * the count is above 0, and the submit text color follows.
     */
    internal fun setRecordProgress() {
        val count = bookPageAdapter.data.count {
            it.isRecorded()
        }

        tvProgress.text = "录制进度：$count" + "/" + bookPageAdapter.data.size
        tvListenAll.isEnabled = count > 0

        tv_actionbar_right.isEnabled = tvListenAll.isEnabled

        tv_actionbar_right.setTextColor(Color.parseColor(if (tvListenAll.isEnabled) "#FFCE40" else "#999999"))

    }

    /**
     * Mode 1 plays recordings, mode 2 story clips and any other mode interactive clips; the entry
     * at singlePageIndex is played and audioPlay's result returned.
     */
    private fun play(): Boolean {
        val source = when (mode) {
            1 -> {
                mRecordAudio.audioList
            }
            2 -> {
                mRecordAudio.storyAudioUrl
            }
            else -> {
                mRecordAudio.interactiveAudioUrl
            }
        }

        return audioPlay.play(source[singlePageIndex])
    }

    /**
     * singlePageIndex is reset only when something was actually playing.
     */
    private fun stopPlay() {
        if (audioPlay.isPlaying()) {
            audioPlay.stop()
            singlePageIndex = 0
        }
    }


    /**
     * Created on first use through AudioPlayInit; the listeners are attached in init.
     */
    private val audioPlay: AudioPlayer by lazy(AudioPlayInit)

    /**
     * Only the first back event is handled by back(); repeat events from a held key go to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.repeatCount == 0) {
                back()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Active playback or recording is stopped first. With new recordings, a dialog asks before
     * leaving; its "ok" button stays and its "cancel" button exits.
     */
    private fun back() {

        if (ivPlay.isSelected) {
            stopPlay()
            setMediaUi(2)

        }
        if (ivRecord.isSelected) {
            stopRecord()
            setMediaUi(2)
        }


        if (haveNewRecords) {


            DialogContent().apply {
                this.title = "当前已录音频已缓存本地，下次可继续录制。确认要退出？"
                this.ok = "取消"
                this.cancel = "退出"
            }.let {
                CommonDialogFragment.newInstance(it)
                    .setOnEnterListener(object : CommonDialogFragment.OnEnterListener {
                        override fun onClickOk() {
                        }

                        override fun onClickCancel() {
                            finish()
                        }


                    })
                    .show(supportFragmentManager, UUID.randomUUID().toString())
            }

        } else {
            finish()
        }

    }


    override fun registerEventbus(): Boolean {

        return false
    }

    /**
     * Releases the player, the timer and any recorder that is still active when the screen is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPlay()
        timer?.cancel()
        timer = null
        mRecorder?.stop()
        mRecorder = null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_record_book_vertical
    }

    override fun showActionBar(): Boolean =
        true

}
