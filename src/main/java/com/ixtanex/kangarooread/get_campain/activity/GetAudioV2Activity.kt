/*
 * Shows one camp sub-lesson that may carry a video, an audio track or both. onCreate starts two
 * independent requests: one loads the lesson detail and the other loads the campaign's share data.
 * When the detail arrives, setView builds the tabs and pages, shows or hides the audio and video
 * blocks, and wires the audio controls to the MusicService singleton, while the video controls
 * drive the AliPlayerUtils bound in initVideo. The video position is kept across visits as a
 * "url,positionMs" string under the shared-preference key "VIDEO": onBackPressed writes or clears
 * it, onRenderingStart reads it to offer resuming, and video completion clears it.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Bundle
import android.util.ArrayMap
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSON
import com.aliyun.player.IPlayer
import com.blankj.utilcode.util.ConvertUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.course.service.AudioService
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.entity.TabEntity
import com.ixtanex.kangarooread.get_campain.fragment.GetIntroduceFragment
import com.ixtanex.kangarooread.get_campain.fragment.GetTalkListFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.IntentHelper
import com.ixtanex.kangarooread.utils.OnAudioStateChangeListener
import com.ixtanex.kangarooread.utils.OnItemClickListener
import com.ixtanex.kangarooread.utils.audio.MusicService
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.handler.AudioHandler
import com.ixtanex.kangarooread.utils.popup.ChooseHomeworkTypePopup
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.ixtanex.kangarooread.utils.video.AliPlayerUtils
import com.ixtanex.kangarooread.utils.video.PlayerScreenMode
import com.ixtanex.kangarooread.utils.video.Speed
import com.ixtanex.kangarooread.utils.webview.WebViewCallBackManager
import com.ixtanex.kangarooread.utils.webview.entity.AppResultBean
import kotlinx.android.synthetic.main.activity_course_detail_2680.*
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * The activity is its own listener for the video player's first-frame and completion events, for
 * the tab bar and for MusicService audio state; onCompletion is overloaded, the no-argument form
 * serving the video player and the MediaPlayer form serving audio.
 */
class GetAudioV2Activity : CommonActivity(), IPlayer.OnRenderingStartListener, OnTabSelectListener,
    OnAudioStateChangeListener, IPlayer.OnCompletionListener {

    /**
     * Null until the sub-class request succeeds; setView, lessonRecord, startService and the
     * cover-play, homework, share and audio-play handlers check it before use.
     */
    private var getCourseDetailBean: GetCourseDetailBean? = null
    /**
     * Only setScreenMode changes this; onBackPressed and setContinueLayoutBottom read it to choose
     * their behaviour.
     */
    private var playerScreenMode = PlayerScreenMode.SMALL_SCREEN
    /**
     * Both the video and the audio speed buttons read and advance this one field, so each cycle
     * continues from whatever step the other button left it on.
     */
    private var playerSpeed = Speed.SPEED_1X
    private val fragments = mutableListOf<Fragment>()
    /**
     * Filled from the campaign info response; while it is still empty the share button does
     * nothing.
     */
    private var shareImg = ""
    /**
     * Filled by the same response and handed to the post screen from the homework popup; it stays
     * empty if that response has not arrived yet.
     */
    private var circleTitle = ""
    /**
     * Read from intent extras "id" and "id_" (campId below), both defaulting to 0 when absent;
     * they go into every request, the share path and the AudioService extras.
     */
    private val subClassId by lazy { intent.getIntExtra("id", 0) }
    private val campId by lazy { intent.getIntExtra("id_", 0) }
    /**
     * Receives the 10001 messages posted whenever audio starts or continues from this screen.
     */
    private val handler by lazy { AudioHandler(this) }
    /**
     * Lazy so the surface_view lookup is deferred until first use, which is initVideo, after
     * super.onCreate.
     */
    private val player: AliPlayerUtils by lazy { AliPlayerUtils(findViewById<SurfaceView>(R.id.surface_view)) }

    override fun getActionBarTitle() = ""

    override fun showActionBar() = true

    override fun isImmerse() = true

    override fun getActionBarBackgroundColor() = 0

    override fun showBackBtn() = true

    override fun getLayoutId() = R.layout.activity_course_detail_2680

    override fun registerEventbus() = false


    /**
     * initVideo runs before the click wiring and the requests, so the player's listeners are set
     * before any playback can begin; the two requests run independently and may return in either
     * order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setRightImage(R.mipmap.ic_get_detail_share)

        initVideo()

        tv_set_speed.setOnClickListener(this)
        fl_video_parent.setOnClickListener(this)
        iv_change_screen.setOnClickListener(this)
        tv_actionbar_right.setOnClickListener(this)
        sl_do_homework.setOnClickListener(this)
        fl_cover_play.setOnClickListener(this)
        iv_pause.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        mActionBar.findViewById<View>(R.id.tv_actionbar_back).setOnClickListener(this)

        getCampSubclassDetail()
        getCampaignInfo()

        // Stores an "ok" JSON result under "appTakeLesson" as soon as the screen opens, before
        // either request returns.
        WebViewCallBackManager.getInstance().saveCallbackParams(
            "appTakeLesson", JSON.toJSONString(AppResultBean("ok"))
        )
    }


    /**
     * Only the video is paused here; audio held by MusicService keeps playing in the background.
     */
    override fun onPause() {
        super.onPause()
        if (player.isPlayerPlaying()) {
            player.pause()
        }
    }

    /**
     * onRestart runs only after the activity was stopped, so a video paused by onPause resumes
     * when the user comes back.
     */
    override fun onRestart() {
        super.onRestart()
        if (player.isPlayerPause()) {
            player.resume()
        }
    }

    /**
     * Tab order must match the page order in setFragments, because tab index and page index are
     * used interchangeably. The badge's left margin is 36% of screenWidth, e.g. 1080 px gives 388.
     */
    private fun setTabs() {
        val mTabEntities = arrayListOf<CustomTabEntity>(
            TabEntity("详情", 0, 0), TabEntity("学员笔记", 0, 0)
        )
        tab.setTabData(mTabEntities)
        tab.setOnTabSelectListener(this)
        AppUtil.setViewMargin(
            tv_tag, (screenWidth * 0.36).toInt(), ConvertUtils.dp2px(3f), 0, 0
        )
    }

    /**
     * Notes-tab badge: zero hides it and any other count is shown as is; it is public so it can be
     * called from outside this class.
     */
    fun setMessage(messageCount: Int) {
        if (messageCount == 0) {
            tv_tag.visibility = View.GONE
        } else {
            tv_tag.visibility = View.VISIBLE
            tv_tag.text = messageCount.toString()
        }
    }

    /**
     * Reached only from setView after the detail is present, which is why the !! cannot throw
     * there. Each call appends to fragments. The talk-list page receives courseId, subClassId and
     * campId under "id", "id_" and "id__".
     */
    private fun setFragments() {
        val fragment1 = GetIntroduceFragment()
        Bundle().also {
            it.putString("content", getCourseDetailBean!!.context)
        }.let { bundle ->
            fragment1.arguments = bundle
        }

        val fragment3 = GetTalkListFragment()
        Bundle().also {
            it.putInt("id", getCourseDetailBean!!.courseId)
            it.putInt("id_", subClassId)
            it.putInt("id__", campId)
        }.let { bundle ->
            fragment3.arguments = bundle
        }

        fragments.add(fragment1)
        fragments.add(fragment3)

        viewPager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // Keeps the tab bar in step when the user swipes; onTabSelect does the reverse
            // direction.
            override fun onPageSelected(position: Int) {
                tab.currentTab = position
            }
        })
    }

    /**
     * progress is in milliseconds. The method seeks at once and then shows the banner while the
     * player's timer arranges to close it, e.g. 125000 is shown through parseVideoTime(125000).
     * The from-start button seeks to 0 and hides the banner.
     */
    private fun setContinueLayout(progress: Long) {
        player.seekTo(progress)
        player.startCloseContinueToastTimer(ll_continue_layout)
        ll_continue_layout.visibility = View.VISIBLE
        tv_continue_text.text =
            "上次观看至 " + AppUtil.parseVideoTime(progress.toInt())
        tv_to_start.setOnClickListener {
            player.seekTo(0)
            ll_continue_layout.visibility = View.GONE
        }
        ll_close_toast.setOnClickListener {
            ll_continue_layout.visibility = View.GONE
        }
    }

    /**
     * In full screen the bottom margin is a fifth of screenWidth, e.g. 1920 gives 384 px; in small
     * screen it is 40 dp.
     */
    private fun setContinueLayoutBottom() {
        if (playerScreenMode == PlayerScreenMode.FULL_SCREEN) {
            AppUtil.setViewMarginBottom(ll_continue_layout, screenWidth / 5)
        } else {
            AppUtil.setViewMarginBottom(ll_continue_layout, ConvertUtils.dp2px(40f))
        }
    }

    /**
     * Flips between the two modes and requests the matching orientation; the video is re-laid out
     * in onConfigurationChanged. The selected state of iv_change_screen marks full screen.
     */
    private fun setScreenMode() {
        if (playerScreenMode == PlayerScreenMode.SMALL_SCREEN) {
            iv_change_screen.isSelected = true
            playerScreenMode = PlayerScreenMode.FULL_SCREEN
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            iv_back.visibility = View.VISIBLE
        } else {
            iv_change_screen.isSelected = false
            playerScreenMode = PlayerScreenMode.SMALL_SCREEN
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            iv_back.visibility = View.GONE
        }

        setContinueLayoutBottom()
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when (v?.id) {
            R.id.iv_change_screen -> setScreenMode()
            R.id.iv_back, R.id.tv_actionbar_back -> onBackPressed()
            // Cycles 1x → 1.25x → 1.5x → 2x → 1x, and any step other than the first three resets
            // to 1x.
            R.id.tv_set_speed -> {
                // 状态切换
                if (playerSpeed == Speed.SPEED_1X) {
                    playerSpeed = Speed.SPEED_1_25X
                    player.setSpeed(1.25f)
                    tv_set_speed.text = "倍速设置 1.25X"
                } else if (playerSpeed == Speed.SPEED_1_25X) {
                    playerSpeed = Speed.SPEED_1_5X
                    player.setSpeed(1.5f)
                    tv_set_speed.text = "倍速设置 1.5X"
                } else if (playerSpeed == Speed.SPEED_1_5X) {
                    playerSpeed = Speed.SPEED_2X
                    player.setSpeed(2.0f)
                    tv_set_speed.text = "倍速设置 2.0X"
                } else {
                    playerSpeed = Speed.SPEED_1X
                    player.setSpeed(1.0f)
                    tv_set_speed.text = "倍速设置 1.0X"
                }
            }
            // Pausing MusicService first keeps the lesson audio from playing over the video; the
            // cover is swapped for the controls overlay.
            R.id.fl_cover_play -> {
                getCourseDetailBean?.run {
                    MusicService.getInstance().pause()

                    player.playVideo(videoUrl)

                    fl_cover_play.visibility = View.GONE
                    fl_pause_layout.visibility = View.VISIBLE
                }
            }
            // Tapping the video area shows or hides the controls overlay.
            R.id.fl_video_parent -> {
                fl_pause_layout.visibility =
                    if (!fl_pause_layout.isShown) View.VISIBLE else View.GONE
            }
            // A selected iv_pause means paused; the branch reads it before the flip at the end.
            // From idle, it plays videoUrl and shows the spinner until onRenderingStart swaps the
            // button back in.
            R.id.iv_pause -> {
                if (player.isPlayerIdle()) { // 从头开始播
                    player.playVideo(getCourseDetailBean!!.videoUrl)

                    fl_pause_layout.visibility = View.VISIBLE
                    progressbar.visibility = View.VISIBLE
                    iv_pause.visibility = View.GONE
                } else {
                    if (iv_pause.isSelected) {
                        player.resume()
                    } else {
                        player.pause()
                    }
                }

                iv_pause.isSelected = !iv_pause.isSelected
            }
            // The popup's chosen position is passed to getGetPostParams together with campId,
            // courseId, subClassId, circleTitle and false.
            R.id.sl_do_homework -> {
                getCourseDetailBean?.run {
                    ChooseHomeworkTypePopup(applicationContext, object : OnItemClickListener {
                        override fun OnItemClick(position: Int) {
                            // 跳转发帖页
                            IntentHelper.showSendPostActivity(
                                IntentHelper.getGetPostParams(
                                    this@GetAudioV2Activity.campId,
                                    getCourseDetailBean!!.courseId,
                                    this@GetAudioV2Activity.subClassId,
                                    this@GetAudioV2Activity.circleTitle,
                                    position,
                                    false
                                )
                            )
                        }
                    }).showPopupWindow()
                }
            }
            R.id.tv_actionbar_right -> {
                // Requires both the detail and the campaign cover. For example, subClassId 12,
                // campId 3 and courseId 7 give a path ending "?id=12&campaignId=3&courseId=7".
                if (null != getCourseDetailBean && shareImg.isNotEmpty()) {
                    Share2WX.Builder().apply {
                        setMActivity(WeakReference(this@GetAudioV2Activity))
                        setThumb(shareImg)
                        setTitle(getCourseDetailBean!!.title)
                        setDescription("")
                        setPath(
                            "/subPkg/extend/pages/keep-audio-detail/index?id=$subClassId&campaignId=$campId&courseId=${getCourseDetailBean!!.courseId}"
                        )
                    }.build().share()
                }
            }
            // There are three cases: if MusicService holds another source, this lesson's audio
            // starts; if it holds this source but has not played it, it starts as well; otherwise
            // playback toggles between pause and continue. A selected iv_play means not playing.
            R.id.iv_play -> {
                if (null == getCourseDetailBean) {
                    return
                }
                if (getCourseDetailBean!!.audioUrl != MusicService.getInstance().mediaPath) {
                    iv_play.isSelected = false
                    MusicService.getInstance().setPlaySourceAndPlay(getCourseDetailBean)
                    handler.sendEmptyMessage(10001)
                } else if (!MusicService.getInstance().hasPlayed) {
                    iv_play.isSelected = false
                    MusicService.getInstance().setPlaySourceAndPlay(getCourseDetailBean)
                    handler.sendEmptyMessage(10001)
                } else {
                    if (MusicService.getInstance().isPlaying) {
                        MusicService.getInstance().pause()
                        iv_play.isSelected = true
                    } else {
                        MusicService.getInstance().continuePlay()
                        iv_play.isSelected = false
                        handler.sendEmptyMessage(10001)
                    }
                }

            }
            // Same cycle as the video speed button, applied to MusicService and sharing the same
            // playerSpeed field.
            R.id.tv_audio_set_speed -> {
                if (playerSpeed == Speed.SPEED_1X) {
                    playerSpeed = Speed.SPEED_1_25X
                    MusicService.getInstance().setSpeed(1.25f)
                    tv_audio_set_speed.text = "倍速设置 1.25X"
                } else if (playerSpeed == Speed.SPEED_1_25X) {
                    playerSpeed = Speed.SPEED_1_5X
                    MusicService.getInstance().setSpeed(1.5f)
                    tv_audio_set_speed.text = "倍速设置 1.5X"
                } else if (playerSpeed == Speed.SPEED_1_5X) {
                    playerSpeed = Speed.SPEED_2X
                    MusicService.getInstance().setSpeed(2.0f)
                    tv_audio_set_speed.text = "倍速设置 2.0X"
                } else {
                    playerSpeed = Speed.SPEED_1X
                    MusicService.getInstance().setSpeed(1.0f)
                    tv_audio_set_speed.text = "倍速设置 1.0X"
                }
            }
        }
    }

    /**
     * Runs on the video's first frame, when the duration is known. The seekbar and end label use
     * the player's duration, and the spinner is replaced by the pause button.
     */
    override fun onRenderingStart() {
        seekbar.max = player.getDuration() // 给进度条赋值
        // 显示总时长
        tv_end_time.text = AppUtil.parseVideoTime(player.getDuration())

        progressbar.visibility = View.GONE
        iv_pause.visibility = View.VISIBLE

        // The split uses the last comma, e.g. a stored "v.mp4,120000" gives "v.mp4" and "120000";
        // a stored position of "0" shows no banner.
        val videoPlay: String = SpUtils.getString(applicationContext, "VIDEO", "")
        if (videoPlay.isNotEmpty() && videoPlay.substringBeforeLast(",") == player.getVideoUrl()) {
            // This reads the "url,positionMs" entry and offers to resume only when the stored URL
            // matches the video now playing.
            val progress = videoPlay.substringAfterLast(",")
            if (progress != "0") {
                setContinueLayout(progress.toLong())
            }
        }
    }

    /**
     * At the end of the video it stops, marks the button as paused, hides the overlay and clears
     * the saved position, so the next visit starts without the resume banner.
     */
    override fun onCompletion() {
        player.stopVideo()
        iv_pause.isSelected = true
        fl_pause_layout.visibility = View.GONE

        SpUtils.deleShare(applicationContext, "VIDEO")
    }

    /**
     * The screen mode set in setScreenMode becomes visible here, once the orientation change is
     * delivered.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        player.changeScreenMode(this)
    }

    /**
     * In full screen, back only returns to the small screen. Otherwise the video position is saved
     * when there is a video and a non-zero position, and only then is the activity closed.
     */
    override fun onBackPressed() {
        if (playerScreenMode == PlayerScreenMode.FULL_SCREEN) {
            setScreenMode()
        } else {
            // 保存播放URL、当前播放进度
            if (getCourseDetailBean != null && getCourseDetailBean!!.videoUrl.isNotEmpty() && player.getCurrentDuration() != 0) {
                // A position within 5000 ms of the end counts as finished: with a duration of
                // 600000, 596000 clears the entry, while 120000 stores "url,120000".
                if (player.isPlayerIdle() || player.getCurrentDuration() >= player.getDuration() - 5000) {
                    SpUtils.deleShare(applicationContext, "VIDEO")
                } else {
                    SpUtils.putString(
                        applicationContext,
                        "VIDEO",
                        player.getVideoUrl() + "," + player.getCurrentDuration()
                    )
                }
            }

            super.onBackPressed()
        }
    }

    /**
     * The banner timer is stopped before the player is released.
     */
    override fun onDestroy() {
        super.onDestroy()

        player.stopCloseContinueToastTimer()
        player.releaseVideo()
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {

    }

    /**
     * Audio is ready: the seek bar max is in milliseconds and the label in seconds. Every prepare
     * posts a lesson record and starts AudioService.
     */
    override fun onPrepared(mp: MediaPlayer) {
        seek_bar.max = mp.duration
        tv_totle_position.text =
            DateUtils.formatTimeS(mp.duration.toLong() / 1000)

        lessonRecord()

        startService()
    }

    /**
     * Shows the finished state: the play button is marked as not playing and the position equals
     * the total.
     */
    override fun onCompletion(mp: MediaPlayer) {
        iv_play.isSelected = true
        tv_current_position.text = tv_totle_position.text.toString()
        seek_bar.progress = seek_bar.max
    }

    override fun onTabSelect(position: Int) {
        viewPager.currentItem = position
    }

    override fun onTabReselect(position: Int) {

    }

    /**
     * Returns at once without a detail. ll_title_layout is made visible here and then hidden again
     * by the video block when a video exists.
     */
    private fun setView() {
        if (getCourseDetailBean == null) {
            return
        }

        setTabs()
        setFragments()

        tv_do_homework.text = if (getCourseDetailBean!!.hasHomework) "已学习 再次打卡" else "学习打卡"
        tv_course_title.text = getCourseDetailBean!!.title
        ll_audio_layout.visibility =
            if (getCourseDetailBean!!.audioUrl.isNotEmpty()) View.VISIBLE else View.GONE
        ll_video_parent.visibility =
            if (getCourseDetailBean!!.videoUrl.isNotEmpty()) View.VISIBLE else View.GONE
        ll_title_layout.visibility = View.VISIBLE
        line.visibility = View.GONE

        if (getCourseDetailBean!!.audioUrl.isNotEmpty()) {
            // 设置监听
            MusicService.getInstance().setOnAudioStateChangeListener(this)

            // 标题
            tv_course_title.text = getCourseDetailBean!!.title
            // 设置总时长
            seek_bar.max = getCourseDetailBean!!.duration.toInt() * 1000
            tv_totle_position.text = DateUtils.formatTimeS(getCourseDetailBean!!.duration.toLong())
            // 设置新播放源
            if (getCourseDetailBean!!.audioUrl != MusicService.getInstance().mediaPath) {
                tv_current_position.text = "00:00"
                iv_play.isSelected = true
                seek_bar.progress = 0
            } else {
                iv_play.isSelected = !(MusicService.getInstance().isPlaying || MusicService.getInstance().isPreparing)

                if (MusicService.getInstance().isPlaying || MusicService.getInstance().isPreparing) {
                    // 刷新播放时间
                    handler.sendEmptyMessage(10001)
                } else {
                    // 从服务直接获取时间
                    seek_bar.progress = MusicService.getInstance().getCurrentPosition()
                    tv_current_position.text =
                        DateUtils.formatTimeS((MusicService.getInstance().currentPosition / 1000).toLong())

                }

            }
            iv_play.setOnClickListener(this)

            tv_audio_set_speed.setOnClickListener(this)

            // 滑动事件监听
            seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        tv_current_position.text = DateUtils.formatTimeS((progress / 1000).toLong())
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.let { MusicService.getInstance().seekTo(it.progress) }
                }
            })
        }

        // When there is a video, the cover image and speed button are shown and the plain title
        // row gives way to the video title.
        if (getCourseDetailBean!!.videoUrl.isNotEmpty()) {
            sd_cover.setImageURI(getCourseDetailBean!!.videoCoverUrl)
            tv_set_speed.visibility = View.VISIBLE
            tv_video_title.text = getCourseDetailBean!!.title
            ll_title_layout.visibility = View.GONE
            line.visibility = View.GONE
        }
    }


    /**
     * The progress dialog is dismissed in both outcomes. A null detail leaves the screen unfilled
     * without a message, and a failure shows the server message when one is given.
     */
    private fun getCampSubclassDetail() {
        showProgressDialog()
        val params: MutableMap<String, Any> = ArrayMap()
        params["subClassId"] = subClassId
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.GET_CAMP_SUB_CLASS_DETAIL_V2,
            object : RequestHelper.OnDataBack<GetCourseDetailBean> {
                override fun onData(
                    pData: GetCourseDetailBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    dismissProgressDialog()

                    if (null != pData) {
                        getCourseDetailBean = pData
                        if (getCourseDetailBean!!.videoUrl.isNotEmpty()) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            val params = mCollToolBarLayout.layoutParams as AppBarLayout.LayoutParams
                            params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                            mCollToolBarLayout.layoutParams
                        }
                        setView()
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    dismissProgressDialog()

                    if (null != resultStatus) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    /**
     * Sends campId with type 2 and fills the share cover and circle title; no progress dialog is
     * shown for this request.
     */
    private fun getCampaignInfo() {
        val params: MutableMap<String, Any> = ArrayMap()
        params["campId"] = campId
        params["type"] = 2
        RequestHelper.doBaseRequest(
            this,
            0,
            params,
            null,
            Urls.CAMPAIGN_INFO_V2,
            object : RequestHelper.OnDataBack<GetDetailBean> {
                override fun onData(
                    pData: GetDetailBean?,
                    hasMore: Boolean?,
                    dataCount: String?
                ) {
                    if (null != pData) {
                        shareImg = pData.coverPicture
                        circleTitle = pData.circleTitle
                    }
                }

                override fun onFail(resultStatus: ResultStatusBean?) {
                    if (null != resultStatus) {
                        AppUtil.showShort(resultStatus.message)
                    }
                }
            })
    }

    // 课程打卡
    private fun lessonRecord() {
        if (getCourseDetailBean == null) {
            return
        }

        // Sends campaignId, subCourseId and courseId to LESSON_RECORD. Both outcomes are ignored,
        // so a failed record is neither retried nor reported.
        val params: MutableMap<String, Any> = ArrayMap()
        params["campaignId"] = campId
        params["subCourseId"] = subClassId
        params["courseId"] = getCourseDetailBean!!.courseId
        RequestHelper.doBaseRequest(
            this,
            1,
            params,
            null,
            Urls.LESSON_RECORD,
            object : RequestHelper.OnDataBack<Any> {
                override fun onData(pData: Any?, hasMore: Boolean?, dataCount: String?) {}

                override fun onFail(resultStatus: ResultStatusBean?) {}
            }
        )
    }

    /**
     * Binds the portrait parent ll_video_parent and the window's decor view as the landscape
     * parent, plus the seekbar and the current-time label; first-frame and completion events come
     * back to this activity.
     */
    private fun initVideo() {
        // 竖屏视频服务初始化
        player.bindPortraitVideoParent(ll_video_parent)
        // 横屏视频服务初始化
        player.bindLandscapeVideoParent(window.decorView as ViewGroup)
        // 绑定SeekBar
        player.bindSeekBar(seekbar)
        // 绑定当前时长TextView
        player.bindCurrentDurationTextView(tv_current_time)
        // 绑定首帧事件
        player.setOnRenderingStartListener(this)
        // 绑定播放完成
        player.setOnCompletionListener(this)
    }

    /**
     * MusicService is given the bean with 100, subClassId, 0, campId and 0 before AudioService
     * starts with the same bean, ids and TYPE 100. The bean is cast to Serializable for the extra.
     */
    private fun startService() {
        getCourseDetailBean?.run {
            MusicService.getInstance().setCurrentAudio(
                this, 100, this@GetAudioV2Activity.subClassId, 0, this@GetAudioV2Activity.campId, 0
            )

            Intent(
                this@GetAudioV2Activity, AudioService::class.java
            ).apply {
                putExtra("bean", this@run as Serializable)
                putExtra("id", this@GetAudioV2Activity.subClassId)
                putExtra("id_", this@GetAudioV2Activity.campId)
                putExtra("TYPE", 100)
            }.also {
                startService(it)
            }
        }
    }
}
