/*
 * Plays one post's audio track with a rotating cover image and a danmaku overlay of "splendid
 * moments" that listeners create by double-tapping the page. onCreate wires clicks, player
 * listeners and the rotation animator, then starts two async requests: the post detail, which
 * fills postBean with the audio URL and cover, and the moment list. The first play tap prepares
 * the audio. onPrepared sets the seek range and total time and only then prepares the danmaku
 * view, whose prepared callback starts it and adds the moments already loaded. Seek bar drags,
 * 15-second jumps and moment-list picks move the audio and the danmaku timeline together, all in
 * milliseconds.
 */
package com.ixtanex.kangarooread.home.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.util.ArrayMap
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.SeekBar

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.home.entity.MomentBean
import com.ixtanex.kangarooread.home.entity.PostBean
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnAudioStateChangeListener
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.OnProgressUpdateListener
import com.ixtanex.kangarooread.utils.audio.AudioPlayer
import com.ixtanex.kangarooread.utils.danmaku.DanmakuConfigUtil
import com.ixtanex.kangarooread.utils.danmaku.DanmakuUtils
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice
import com.ixtanex.kangarooread.utils.fresco.showGifImage
import com.ixtanex.kangarooread.utils.popup.MomentListPopup
import com.ixtanex.kangarooread.utils.popup.SendMomentPopup
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils

import kotlinx.android.synthetic.main.activity_post_detail_audio_player.*

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

import org.greenrobot.eventbus.EventBus

/**
 * Acts as its own audio state, progress and seek bar listener, and handles view clicks by
 * overriding the inherited onClick.
 */
class PostDetailAudioPlayerActivity : CommonActivity(),
    OnAudioStateChangeListener, OnProgressUpdateListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Inflated with the decor view as parent but not attached, so it gets that parent's layout
     * params; initCover adds it only when the guide should show.
     */
    private val coverView by lazy {
        layoutInflater.inflate(
            R.layout.cover_double_click,
            window.decorView as ViewGroup,
            false
        )
    }

    /**
     * Replaced as a whole by each successful moment fetch, and also used as the set of ids already
     * shown as danmaku.
     */
    var momentList: List<MomentBean> = ArrayList()
    /**
     * Holds an empty PostBean from init until readNoticeDetail succeeds; play() and initPlayer
     * read its audioList, and play() falls back to an empty URL while the list is empty.
     */
    private var postBean: PostBean
    private var rotate: ObjectAnimator? = null
    private var rotateStick: ObjectAnimator? = null


    /**
     * Parses to an empty Danmakus, so the danmaku view starts with nothing; moments arrive later
     * through addDanmuList.
     */
    private val parser by lazy {
        object : BaseDanmakuParser() {
            override fun parse(): IDanmakus {
                return Danmakus()
            }
        }
    }

    private val danmakuContext by lazy {
        DanmakuConfigUtil().getDanmakuContext(applicationContext)
    }

    private val danmaku by lazy {
        DanmakuUtils()
    }

    /**
     * Defaults to 0 when the intent has no "id" extra; every request of this screen sends it.
     */
    private val postId: Int by lazy {
        intent.getIntExtra("id", 0)

    }

    private val audioPlay by lazy {
        AudioPlayer()
    }

    init {
        postBean = PostBean()
    }


    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }


    override fun getActionBarTitle(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_post_detail_audio_player
    }


    override fun isImmerse(): Boolean {
        return true
    }

    override fun registerEventbus(): Boolean {
        return false
    }

    override fun showActionBar(): Boolean {
        return true
    }

    override fun showBackBtn(): Boolean {
        return true
    }

    /**
     * initPlayer runs before the detail request is even issued, so it sees only what a fresh
     * PostBean holds. getAllSplendidMoment(false, true) shows the progress dialog and adds no
     * danmaku, since the danmaku view is not prepared yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initCover()
        setOnClick()
        initPlayer()
        initRotateAnimation()
        readNoticeDetail()
        getAllSplendidMoment(false, true)
    }

    private fun setOnClick() {
        ll_moment_layout.setOnClickListener(this)
        iv_audio_play.setOnClickListener(this)
        iv_add_15s.setOnClickListener(this)
        iv_min_15s.setOnClickListener(this)
        // 整个页面的触摸交给手势识别，用于双击发送精彩时刻
        parent_layout.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            // Returning true consumes every event on parent_layout, so the detector receives each
            // down and up it needs to recognise a double tap.
            true
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.run {
            when (id) {
                R.id.iv_audio_play -> {
                    // A true result is treated as a new preparation and shows the loading overlay.
                    // Otherwise isPause() is read after the call to pick the UI state, so play()
                    // serves as the play/pause toggle.
                    if (play()) {
                        showPrepareLoading(true)
                    } else {
                        if (audioPlay.isPause()) {
                            changePlayBtnStatus(false)
                            pauseRotateCoverImage()
                            danmuPause()
                        } else {//开始播放
                            changePlayBtnStatus(true)
                            startRotateCoverImage()
                            danmuResume()
                        }
                    }
                }
                R.id.iv_add_15s -> {
                    // Jumps only while playing; the new position returned by the player is passed
                    // to the danmaku so both timelines stay aligned.
                    if (audioPlay.isPlaying()) {
                        danmuSeekTo(audioPlay.seekNext15s())
                    }

                }
                R.id.iv_min_15s -> {
                    if (audioPlay.isPlaying()) {
                        danmuSeekTo(audioPlay.seekPrevious15s())
                    }
                }
                R.id.ll_moment_layout -> {
                    // The popup gets momentList as it stands at tap time.
                    MomentListPopup(
                        this@PostDetailAudioPlayerActivity,
                        momentList,
                        object : OnItemClickListener {
                            override fun OnItemClick(position: Int) {
                                // Picks are ignored while idle. A paused player is resumed first
                                // because seekTo acts only while playing.
                                if (!isIdle()) {
                                    if (audioPlay.isPause()) {
                                        changePlayBtnStatus(true)
                                        startRotateCoverImage()
                                        resume()
                                    }

                                    val bean = momentList[position]
                                    // factTime is in seconds and the player works in ms: factTime
                                    // 75 seeks to 75000 and the label shows parseTime(75).
                                    seekTo(bean.factTime * 1000)
                                    setSeekBarProgress(bean.factTime * 1000)
                                    setCurrentDuration(bean.factTime * 1000)
                                    danmuSeekTo((bean.factTime * 1000).toLong())
                                }

                            }
                        }
                    ).showPopupWindow()

                }
            }
        }
    }

    /**
     * des：doubleClick，一开始的引导图
     */
    private fun initCover() {
        // The guide shows until it is tapped once; the flag defaults to true, so a fresh install
        // sees it.
        if (SpUtils.getBoolean(applicationContext, "SHOW_DOUBLE_CLICK", true)) {

            // Top margin is 44dp plus the status bar height plus 237dp, measured from the window
            // top because the view sits in the decor view.
            AppUtil.setViewMarginTop(
                coverView.findViewById<View>(R.id.oval_outside),
                ConvertUtils.dp2px(44f) + BarUtils.getStatusBarHeight() + ConvertUtils.dp2px(237f)
            )
            val cover = coverView.findViewById<SimpleDraweeView>(R.id.sd_cover)
            showGifImage(
                cover,
                "res://com.ixtanex.kangarooread/${R.mipmap.gif_audio_cover}",
                ConvertUtils.dp2px(95f),
                ConvertUtils.dp2px(85f)
            )

            (window.decorView as ViewGroup).addView(coverView)
            // The parent check keeps a second tap from removing a view that is already detached.
            coverView.setOnClickListener {
                SpUtils.putBoolean(applicationContext, "SHOW_DOUBLE_CLICK", false)
                //移除蒙层视图
                if (coverView.parent != null) {
                    (window.decorView as ViewGroup).removeView(coverView)
                }
            }
        }
    }


    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {

    }

    /**
     * The danmaku view is prepared only here, so addDanmuList calls made before this moment add
     * nothing; its prepared callback adds the moments loaded so far.
     */
    override fun onPrepared(mp: MediaPlayer) {
        showPrepareLoading(false)
        changePlayBtnStatus(true)
        startRotateCoverImage()
        setSeekBarMax(mp.duration)
        setTotalDuration(mp.duration)
        initDanmaku()
    }

    /**
     * Resets the seek bar, time label, play icon and rotation to the start state.
     */
    override fun onCompletion(mp: MediaPlayer) {
        changePlayBtnStatus(false)
        pauseRotateCoverImage()
        setSeekBarProgress(0)
        setCurrentDuration(0)
    }

    /**
     * Ticks are ignored unless playing, so they don't overwrite the seek bar while paused.
     */
    override fun onProgress(progress: Int) {
        if (audioPlay.isPlaying()) {
            setSeekBarProgress(progress)
            setCurrentDuration(progress)
        }
    }

    private fun danmuPause() {
        dmk_show_danmu.pause()
    }

    /**
     * Stops drawing and then releases the danmaku view; onDestroy calls it.
     */
    fun releaseDanmakuView() {
        if (dmk_show_danmu != null) {
            dmk_show_danmu.stop()
            dmk_show_danmu.release()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Danmaku is released before audio is stopped and the player released.
        releaseDanmakuView()
        // Cancels the infinite rotation so the animator stops updating sd_img once the activity is
        // destroyed.
        rotate?.cancel()
        stop()
    }

    private fun danmuResume() {
        dmk_show_danmu.resume()
    }

    private fun danmuSeekTo(progress: Long) {
        dmk_show_danmu.seekTo(progress)
    }

    /**
     * Prepares the view with the empty parser; the prepared callback starts drawing and adds the
     * current momentList.
     */
    private fun initDanmaku() {
        dmk_show_danmu.run {
            prepare(parser, danmakuContext)
            setCallback(object : DrawHandler.Callback {
                override fun updateTimer(timer: DanmakuTimer) {
                }

                override fun drawingFinished() {
                }

                override fun danmakuShown(danmaku: BaseDanmaku) {
                }

                override fun prepared() {
                    dmk_show_danmu.start()
                    addDanmuList(momentList)
                }
            })
        }

    }

    /**
     * Created on the first touch of parent_layout.
     */
    private val gestureDetector by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // 重写双击的处理
            override fun onDoubleTap(e: MotionEvent): Boolean {
                Logs.e("debug", "onDoubleTap")
                // Ignored while idle. Otherwise it pauses audio, danmaku, the icon and the
                // rotation, then opens the send popup.
                if (!isIdle()) {
                    pause()
                    danmuPause()
                    changePlayBtnStatus(false)
                    pauseRotateCoverImage()

                    val popup = SendMomentPopup(
                        this@PostDetailAudioPlayerActivity,
                        object : SendMomentPopup.OnItemClickListener {
                            override fun OnItemClick(position: Int, content: String) {
                                // Position 0 submits type 4 with empty content; any other position
                                // submits the typed text as type 3. Time is in whole seconds:
                                // 75400 ms gives 75.
                                if (position == 0) {
                                    splendidMomentSubmit("", getCurrentPosition() / 1000, 4)
                                } else {
                                    splendidMomentSubmit(content, getCurrentPosition() / 1000, 3)
                                }
                            }
                        }
                    )
                    popup.showPopupWindow()
                }
                // Returns the superclass result, so the detector's own handling is kept.
                return super.onDoubleTap(e)
            }
        })
    }


    private fun setSeekBarMax(max: Int) {
        seek_bar.max = max
    }


    private fun showMomentLayout(show: Boolean) {
        ll_moment_layout.visibility = if (show) {
            VISIBLE
        } else {
            // INVISIBLE keeps the layout space, so nearby views don't shift when moments appear.
            INVISIBLE
        }
    }


    private fun setMomentCount(count: Int) {
        tv_moment_count.text = "$count"
    }

    /**
     * des：显示封面图
     * param : uri
     */
    private fun showImage(uri: String) {
        sd_img.setImageURI(uri)
    }

    /**
     * des：初始化封面图的旋转动画
     */
    private fun initRotateAnimation() {
        // One full turn every 10 s at constant speed, repeating without end; pause and resume keep
        // the current angle.
        rotate = ObjectAnimator.ofFloat(sd_img, "rotation", 0.0f, 360.0f).apply {
            duration = 10000
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
    }

    /**
     * des：开始或继续旋转封面图
     */
    private fun startRotateCoverImage() {
        // Resumes a paused animator so the cover keeps its angle; otherwise it starts from 0
        // degrees.
        rotate?.run {
            if (isPaused) {
                resume()
            } else {
                start()
            }
        }

    }

    /**
     * des ：暂停封面图旋转
     **/

    fun pauseRotateCoverImage() {
        rotate?.pause()
    }

    /**
     * des ：重置封面图旋转动画
     **/
    fun resetRotateCoverImage() {
        // Requires initRotateAnimation to have run, since rotate is dereferenced with !!.
        rotate!!.cancel()
        sd_img.rotation = 0f
    }

    /**
     * addDanmuku is true only on the refetch after a submission; showProgress pairs the dialog
     * show with a dismiss in both callbacks.
     */
    private fun getAllSplendidMoment(addDanmuku: Boolean, showProgress: Boolean) {
        if (showProgress) {
            showProgressDialog()
        }
        val request: MutableMap<String, Any> = ArrayMap()
        request["postId"] = postId

        RequestHelper.doBaseRequest(
            this,
            0,
            request,
            null,
            Urls.GET_ALL_SPLEND_MOMENT,
            object : RequestHelper.OnDataBack<List<MomentBean>> {
                override fun onData(
                    pData: List<MomentBean>?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (showProgress) {
                        dismissProgressDialog()
                    }
                    pData?.run {
                        if (addDanmuku) {//添加到弹幕上
                            // Adds only moments whose id is not in the current list, before that
                            // list is replaced: current ids {1,2} and response {1,2,3} add only id
                            // 3.
                            addDanmuList(pData.filter { !momentList.map { it.id }.contains(it.id) })
                        }
                        momentList = pData
                        // A null response leaves the list, layout and count unchanged.
                        showMomentLayout(pData.isNotEmpty())
                        setMomentCount(pData.size)
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (showProgress) {
                        dismissProgressDialog()
                    }
                    resultStatus?.run {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })

    }

    /**
     * factTime is in seconds and type is 3 for text or 4 for an empty-content moment, as chosen in
     * onDoubleTap.
     */
    internal fun splendidMomentSubmit(content: String, factTime: Int, type: Int) {
        val request: MutableMap<String, Any> = ArrayMap()
        request["content"] = content
        request["factTime"] = factTime
        request["postId"] = postId
        request["type"] = type

        RequestHelper.doBaseRequest(
            this,
            1,
            request,
            null,
            Urls.SPLENDID_MOMENT_SUBMIT,
            object : RequestHelper.OnDataBack<Boolean> {
                /**
                 * des ：提交成功
                 **/
                override fun onData(
                    pData: Boolean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    // Runs on any non-null result, false included. It undoes the pause made in
                    // onDoubleTap, then refetches without the dialog, adding only new moments as
                    // danmaku.
                    pData?.run {
                        resume()
                        danmuResume()
                        changePlayBtnStatus(true)
                        startRotateCoverImage()
                        //重新获取精彩时刻
                        getAllSplendidMoment(true, false)
                        // Type 4 also posts SyncPostAudioLikes on the default EventBus with postId
                        // and postBean.type; this activity does not register for events.
                        if (type == 4) {//更新likes tag 的事情
                            EventBus.getDefault().post(
                                EventBusNotice.SyncPostAudioLikes(
                                    "",
                                    postId,
                                    postBean.type
                                )
                            )
                        }

                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.run {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }


    private fun showPrepareLoading(show: Boolean) {
        fl_progressbar.visibility = if (show) VISIBLE else GONE
    }


    /**
     * Gates double taps and moment picks: both do nothing while the player status is IDLE.
     */
    internal fun isIdle(): Boolean {
        return audioPlay.status == AudioPlayer.MediaStatus.IDLE
    }

    /**
     * Plays the first audio entry's URL; other entries in audioList are never used here.
     */
    private fun play(): Boolean {

        return audioPlay.play(
            if (postBean.audioList.isNotEmpty()) {
                postBean.audioList[0].url
            } else {
                ""
            }
        )
    }

    /**
     * Calls play() only while playing, matching its use as a toggle.
     */
    internal fun pause() {
        if (audioPlay.isPlaying()) {
            play()
        }
    }

    /**
     * Calls play() only while paused, matching its use as a toggle.
     */
    private fun resume() {
        if (audioPlay.isPause()) {
            play()
        }
    }

    private fun stop() {
        audioPlay.release()
    }

    /**
     * Sets the selected state and the icon together: a true argument shows the pause icon.
     */
    internal fun changePlayBtnStatus(isPlay: Boolean) {
        iv_audio_play.isSelected = isPlay
        if (!isPlay) {
            iv_audio_play.setImageResource(R.mipmap.ic_audio_play_v2)
        } else {
            iv_audio_play.setImageResource(
                R.mipmap.ic_audio_play_pause_v2
            )
        }
    }

    internal fun getCurrentPosition(): Int {
        return audioPlay.getCurrentPosition()
    }

    private fun setSeekBarProgress(progress: Int) {
        seek_bar.progress = progress
    }

    /**
     * Ignored unless playing; callers resume first where a seek must take effect.
     */
    private fun seekTo(progress: Int) {
        if (audioPlay.isPlaying()) {
            audioPlay.seekTo(progress)
        }
    }

    private fun setCurrentDuration(progress: Int) {
        // The progress is in ms and parseTime gets whole seconds: 75000 becomes 75.
        tv_current_duration.text = AppUtil.parseTime(progress / 1000)
    }

    private fun setTotalDuration(progress: Int) {
        tv_total_duration.text = AppUtil.parseTime(progress / 1000)
    }

    private fun initPlayer() {
        audioPlay.setOnAudioStateChangeListener(this)
        audioPlay.setOnProgressUpdateListener(this)
        seek_bar.setOnSeekBarChangeListener(this)
        if (postBean.audioList.isNotEmpty()) {
            setTotalDuration(postBean.audioList[0].duration)
        }
    }

    /**
     * Does nothing until the danmaku view is prepared; each moment is turned into an item by
     * DanmakuUtils.addDanmu with the shared context.
     */
    internal fun addDanmuList(list: List<MomentBean>) {
        dmk_show_danmu.run {
            if (isPrepared) {
                list.forEach {
                    addDanmaku(danmaku.addDanmu(danmakuContext, it))
                }
            }
        }
    }


    /**
     * postId goes in the argument array rather than the request map. On success it replaces
     * postBean, sets the title, and shows the first image or the bundled default cover.
     */
    private fun readNoticeDetail() {
        RequestHelper.doBaseRequest(
            this,
            0,
            null,
            arrayOf(postId),
            Urls.POST_DETAIL,
            object : RequestHelper.OnDataBack<PostBean> {
                override fun onData(
                    pData: PostBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    pData?.run {
                        postBean = pData
                        this@PostDetailAudioPlayerActivity.setTitle(pData.title)
                        if (pData.imageList.isNotEmpty()) {
                            showImage(pData.imageList[0])
                        } else {
                            showImage("res://com.ixtanex.kangarooread/${R.mipmap.ic_post_audio_cover}")
                        }
                    }

                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    resultStatus?.run {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Seek bar values are ms because its max is mp.duration. Changes made in code arrive with
        // fromUser false and are skipped, so setSeekBarProgress below does not re-enter this
        // branch.
        if (fromUser && audioPlay.isPlaying()) {//如果是用户，且play
            seekTo(progress)
            setSeekBarProgress(progress)
            setCurrentDuration(progress)
            //滑动跳至某个位置的时候，弹幕也跟着跳转
            danmuSeekTo(progress.toLong())
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // A drag made while not playing was ignored by onProgressChanged, so on release the bar
        // snaps back to the player's real position.
        if (!audioPlay.isPlaying()) {
            setSeekBarProgress(audioPlay.getCurrentPosition())
        }
    }
}
