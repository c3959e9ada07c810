/*
 * Shows one camp sub-class lesson that may carry a video (played through AliPlayerUtils), an audio
 * track (played through the MusicService singleton) or both, above a two-page pager of intro
 * images and a notes list. onCreate wires every click to onClick and fires two requests; the
 * sub-class detail response stores getCourseDetailBean and calls setView, which builds the tabs,
 * fragments and audio and video controls, while the campaign response fills the share fields.
 * Handlers check getCourseDetailBean.isInitialized because clicks can arrive before the detail
 * response does. A video position is saved under the "VIDEO" preference as "url,positionMs" on
 * back press, offered as a resume prompt in onRenderingStart and deleted in onCompletion.
 */
package com.ixtanex.kangarooread.get_campain.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.aliyun.player.IPlayer
import com.blankj.utilcode.util.ConvertUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import com.ixtanex.kangarooread.R
import com.ixtanex.kangarooread.base.adapter.BaseFragmentPagerAdapter
import com.ixtanex.kangarooread.base.base_activity.BaseActivity
import com.ixtanex.kangarooread.base.base_activity.CommonActivity
import com.ixtanex.kangarooread.components.share.utils.Share2WX
import com.ixtanex.kangarooread.course.service.AudioService
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean
import com.ixtanex.kangarooread.get_campain.entity.GetDetailBean
import com.ixtanex.kangarooread.get_campain.entity.TabEntity
import com.ixtanex.kangarooread.get_campain.fragment.GetIntroduce2680Fragment
import com.ixtanex.kangarooread.get_campain.fragment.GetTalkListFragment
import com.ixtanex.kangarooread.net.RequestHelper
import com.ixtanex.kangarooread.net.Urls
import com.ixtanex.kangarooread.net.entity.ResultStatusBean
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.ixtanex.kangarooread.utils.OnAudioStateChangeListener
import com.ixtanex.kangarooread.utils.audio.MusicService
import com.ixtanex.kangarooread.utils.date.DateUtils
import com.ixtanex.kangarooread.utils.handler.AudioHandler
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils
import com.ixtanex.kangarooread.utils.video.AliPlayerUtils
import com.ixtanex.kangarooread.utils.video.PlayerScreenMode
import com.ixtanex.kangarooread.utils.video.Speed
import com.lihang.ShadowLayout
import java.io.Serializable
import java.lang.ref.WeakReference

/**
 * Receives video rendering-start and completion events from the player, tab selections from
 * CommonTabLayout, and audio prepared, buffering and completion events from MusicService through
 * OnAudioStateChangeListener.
 */
class Get2680CourseDetailActivity : CommonActivity(), IPlayer.OnRenderingStartListener, OnTabSelectListener, OnAudioStateChangeListener, IPlayer.OnCompletionListener {
    /**
     * Read from the "id" extra, defaulting to 0. It is sent in the detail request, passed to the
     * notes fragment and AudioService, and put in the share path.
     */
    private val subClassId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    /**
     * Read from the "id_" extra, defaulting to 0. It is used by the campaign request, the notes
     * fragment, the share path and startService.
     */
    private val campId: Int by lazy {
        intent.getIntExtra("id_", 0)
    }

    /**
     * Assigned only in the detail request's success callback when the data is non-null, so every
     * reader outside setView first checks isInitialized.
     */
    private lateinit var getCourseDetailBean: GetCourseDetailBean

    override fun getActionBarTitle() = ""

    override fun isImmerse() = true

    override fun showActionBar() = true

    override fun showBackBtn() = true

    override fun getActionBarBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getLayoutId() = R.layout.activity_course_detail_2680

    /**
     * Toggled only by setScreenMode, and read by onBackPressed and setContinueLayoutBottom to
     * choose full-screen behaviour.
     */
    private var playerScreenMode: PlayerScreenMode = PlayerScreenMode.SMALL_SCREEN
    /**
     * Holds the current step of the 1x → 1.25x → 1.5x → 2x → 1x cycle in onClick, for audio and
     * video alike; setView seeds it from MusicService's speed.
     */
    private var playerSpeed: Speed = Speed.SPEED_1X

    /**
     * Filled by setFragments and handed to the pager adapter; its index matches the tab index.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * The campaign cover picture; sharing is skipped while it is still empty, and it is passed as
     * the share description.
     */
    private var shareImg = ""
    private var circleTitle = ""

    /**
     * Built on first use with this activity; onClick, setView and others post message 10001 to it.
     */
    private val handler: AudioHandler by lazy { AudioHandler(this) }

    /**
     * Built on first use rather than at construction, because at construction the activity has no
     * window or views yet to find surface_view in.
     */
    private val player: AliPlayerUtils by lazy {
        AliPlayerUtils(findViewById(R.id.surface_view))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the share icon on the right action-bar button; its clicks come back as
        // R.id.tv_actionbar_right.
        setRightImage(R.mipmap.ic_get_detail_share)

        // Binds the player to its views and listeners before any click can start playback.
        initVideo()
        findViewById<TextView>(R.id.tv_set_speed).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_video_parent).setOnClickListener(this);
        findViewById<AppCompatImageView>(R.id.iv_change_screen).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_actionbar_right).setOnClickListener(this)
        findViewById<ShadowLayout>(R.id.sl_do_homework).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_cover_play).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_pause).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        // back button of the action bar
        mActionBar.findViewById<View>(R.id.iv_actionbar_back).setOnClickListener(this)

        // The two requests run independently and may answer in either order; sharing waits for
        // both, because it checks the bean and shareImg.
        getCampSubclassDetail()
        getCampaignInfo()
    }

    /**
     * Pauses only a playing video, so a video already paused by the user or by completion stays as
     * it is.
     */
    override fun onPause() {
        super.onPause()
        if (player.isPlayerPlaying()) {
            player.pause();
        }
    }

    /**
     * Resumes on onRestart rather than onResume, so only a return from the stopped state restarts
     * a video that onPause paused.
     */
    override fun onRestart() {
        super.onRestart()
        if (player.isPlayerPause()) {
            player.resume()
        }
    }

    /**
     * Builds the two tabs and places the tv_tag badge at 36% of the screen width. For example, a
     * 1080 px screen gives a 388 px left margin plus a 3 dp top margin.
     */
    private fun setTabs() {
        val tab0 = TabEntity("详情", 0, 0)
        val tab1 = TabEntity("学员笔记", 0, 0)
        findViewById<CommonTabLayout>(R.id.tab).setTabData(arrayListOf<CustomTabEntity>(tab0, tab1))
        findViewById<CommonTabLayout>(R.id.tab).setOnTabSelectListener(this)
        AppUtil.setViewMargin(findViewById<TextView>(R.id.tv_tag), (BaseActivity.screenWidth * 0.36).toInt(), ConvertUtils.dp2px(3f), 0, 0)

    }

    /**
     * Updates the badge on the tabs: 0 hides it, and any other value, negatives included, is shown
     * as its digits.
     */
    fun setMessage(num: Int) {
        if (num == 0) {
            findViewById<TextView>(R.id.tv_tag).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_tag).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_tag).text = num.toString()
        }
    }

    /**
     * Creates the image-list fragment and the notes fragment with their arguments, then keeps the
     * tab in step when the pager is swiped. onTabSelect handles the other direction.
     */
    private fun setFragments() {
        val fragment0 = GetIntroduce2680Fragment()
        val bundle0 = Bundle()
        // Casts imgUrls to Serializable so the list can travel in the Bundle under "LIST".
        bundle0.putSerializable("LIST", getCourseDetailBean.imgUrls as Serializable)
        fragment0.arguments = bundle0

        val fragment1 = GetTalkListFragment()
        val bundle1 = Bundle()
        // The notes fragment receives courseId, subClassId and campId under the keys "id", "id_"
        // and "id__".
        bundle1.putInt("id", getCourseDetailBean.courseId)
        bundle1.putInt("id_", subClassId)
        bundle1.putInt("id__", campId)
        fragment1.arguments = bundle1

        fragments.add(fragment0)
        fragments.add(fragment1)

        findViewById<ViewPager>(R.id.viewPager).setAdapter(BaseFragmentPagerAdapter(supportFragmentManager, fragments))
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                findViewById<CommonTabLayout>(R.id.tab).currentTab = position
            }

        })
    }

    /**
     * Seeks to the saved position, shows the resume prompt and hands the prompt to the player's
     * close timer, which onDestroy stops. "From start" seeks to 0 and hides the prompt; the close
     * link only hides it.
     */
    private fun setContinueLayout(duration: Long) {
        player.seekTo(duration)
        player.startCloseContinueToastTimer(findViewById<LinearLayout>(R.id.ll_continue_layout))
        findViewById<LinearLayout>(R.id.ll_continue_layout).visibility = View.VISIBLE
        // Formats the position with AppUtil.parseVideoTime after narrowing it to Int.
        findViewById<TextView>(R.id.tv_continue_text).text = "上次观看至 " + AppUtil.parseVideoTime(duration.toInt())
        findViewById<TextView>(R.id.tv_to_start).setOnClickListener(View.OnClickListener {
            player.seekTo(0)
            findViewById<LinearLayout>(R.id.ll_continue_layout).visibility = View.GONE
        })

        findViewById<LinearLayout>(R.id.ll_close_toast).setOnClickListener(View.OnClickListener {
            findViewById<LinearLayout>(R.id.ll_continue_layout).visibility = View.GONE
        })
    }

    /**
     * Lifts the resume prompt more in full screen. For example, a 1920 px wide landscape screen
     * gives a 384 px bottom margin, against a fixed 40 dp in portrait.
     */
    private fun setContinueLayoutBottom() {
        if (playerScreenMode == PlayerScreenMode.FULL_SCREEN) {
            AppUtil.setViewMarginBottom(findViewById<LinearLayout>(R.id.ll_continue_layout), BaseActivity.screenWidth / 5)
        } else {
            AppUtil.setViewMarginBottom(findViewById<LinearLayout>(R.id.ll_continue_layout), ConvertUtils.dp2px(40f))
        }
    }

    /**
     * Flips between portrait and landscape. iv_change_screen is selected in full screen and the
     * overlay back button shows only there. The orientation request leads to
     * onConfigurationChanged, where the player adapts.
     */
    private fun setScreenMode() {
        if (playerScreenMode == PlayerScreenMode.SMALL_SCREEN) {
            findViewById<AppCompatImageView>(R.id.iv_change_screen).setSelected(true)
            playerScreenMode = PlayerScreenMode.FULL_SCREEN
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_change_screen).setSelected(false)
            playerScreenMode = PlayerScreenMode.SMALL_SCREEN
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.GONE
        }
        setContinueLayoutBottom()
    }

    /**
     * Calls super first so CommonActivity can handle its own views, then dispatches by view id;
     * ids not listed here do nothing.
     */
    override fun onClick(p0: View?) {
        super.onClick(p0)
        p0?.let {
            when (it.id) {
                R.id.iv_back, R.id.iv_actionbar_back -> onBackPressed()
                R.id.iv_change_screen -> setScreenMode()
                // With audio, the label first shows MusicService's current speed, and the step
                // moves on only if audio is playing and setSpeed returns true. For example, at 1x
                // with audio paused, the label shows "1.0X" and playerSpeed stays 1x. Video-only
                // lessons always advance.
                R.id.tv_set_speed -> {
                    var speed = "2.0"
                    if (playerSpeed == Speed.SPEED_1X) {
                        if (getCourseDetailBean.audioUrl.length > 0) {
                            speed = MusicService.getInstance().speed.toString()
                            if (MusicService.getInstance().isPlaying && MusicService.getInstance().setSpeed(1.25f)) {
                                playerSpeed = Speed.SPEED_1_25X
                                speed = "1.25"
                            }
                        } else {
                            playerSpeed = Speed.SPEED_1_25X
                            player.setSpeed(1.25f)
                            speed = "1.25"
                        }
                    } else if (playerSpeed == Speed.SPEED_1_25X) {
                        if (getCourseDetailBean.audioUrl.length > 0) {
                            speed = MusicService.getInstance().speed.toString()
                            if (MusicService.getInstance().isPlaying && MusicService.getInstance().setSpeed(1.5f)) {
                                playerSpeed = Speed.SPEED_1_5X
                                speed = "1.5"
                            }
                        } else {
                            playerSpeed = Speed.SPEED_1_5X
                            player.setSpeed(1.5f)
                            speed = "1.5"
                        }
                    } else if (playerSpeed == Speed.SPEED_1_5X) {
                        if (getCourseDetailBean.audioUrl.length > 0) {
                            speed = MusicService.getInstance().speed.toString()
                            if (MusicService.getInstance().isPlaying && MusicService.getInstance().setSpeed(2f)) {
                                playerSpeed = Speed.SPEED_2X
                                speed = "2.0"
                            }
                        } else {
                            // No label is assigned in this branch, so the initial "2.0" is shown.
                            playerSpeed = Speed.SPEED_2X
                            player.setSpeed(2f)
                        }
                    } else {
                        if (getCourseDetailBean.audioUrl.length > 0) {
                            speed = MusicService.getInstance().speed.toString()
                            if (MusicService.getInstance().isPlaying && MusicService.getInstance().setSpeed(1f)) {
                                playerSpeed = Speed.SPEED_1X
                                speed = "1.0"
                            }
                        } else {
                            playerSpeed = Speed.SPEED_1X
                            player.setSpeed(1f)
                            speed = "1.0"
                        }
                    }
                    findViewById<TextView>(R.id.tv_set_speed).text = "倍速设置 " + speed + "X"
                }
                // Sends the share only after both the detail bean and the campaign picture have
                // arrived. For example, subClassId 12 and campId 3 give a path ending in
                // "?id=12&campaignId=3".
                R.id.tv_actionbar_right -> {
                    if (::getCourseDetailBean.isInitialized && shareImg.isNotEmpty()) {
                        Share2WX.Builder().also {
                            it.mActivity = WeakReference(this@Get2680CourseDetailActivity)
                            it.thumb = ""
                            it.title = getCourseDetailBean.title
                            it.description = shareImg
                            it.path = "/subPkg/main/pages/price-get-sub-class-detail/index?id=" + subClassId + "&campaignId=" + campId
                        }.build().share()
                    }
                }
                // A selected iv_play means audio is paused. A different loaded source, or this
                // source never played, restarts playback from this lesson's bean; otherwise the
                // click toggles between pause and continue.
                R.id.iv_play -> {
                    if (::getCourseDetailBean.isInitialized) {
                        if (getCourseDetailBean.audioUrl != MusicService.getInstance().mediaPath) {
                            findViewById<AppCompatImageView>(R.id.iv_play).isSelected = false
                            MusicService.getInstance().setPlaySourceAndPlay(getCourseDetailBean)
                            handler.sendEmptyMessage(10001)
                        } else {
                            if (!MusicService.getInstance().hasPlayed) {
                                findViewById<AppCompatImageView>(R.id.iv_play).isSelected = false
                                MusicService.getInstance().setPlaySourceAndPlay(getCourseDetailBean)
                                handler.sendEmptyMessage(10001)
                            } else {
                                if (MusicService.getInstance().isPlaying) {
                                    MusicService.getInstance().pause()
                                    findViewById<AppCompatImageView>(R.id.iv_play).isSelected = true
                                } else {
                                    MusicService.getInstance().continuePlay()
                                    findViewById<AppCompatImageView>(R.id.iv_play).isSelected = false
                                    handler.sendEmptyMessage(10001)
                                }
                            }
                        }
                    }
                }
                // Tapping the video area shows or hides the playback control overlay.
                R.id.fl_video_parent -> {
                    if (findViewById<FrameLayout>(R.id.fl_pause_layout).isShown) {
                        findViewById<FrameLayout>(R.id.fl_pause_layout).visibility = View.GONE
                    } else {
                        findViewById<FrameLayout>(R.id.fl_pause_layout).visibility = View.VISIBLE
                    }
                }
                // Pauses the audio before starting the video so both do not play at once, then
                // swaps the cover for the controls.
                R.id.fl_cover_play -> {
                    if (::getCourseDetailBean.isInitialized) {
                        MusicService.getInstance().pause()
                        player.playVideo(getCourseDetailBean.videoUrl)
                        findViewById<FrameLayout>(R.id.fl_cover_play).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.fl_pause_layout).visibility = View.VISIBLE
                    }
                }
                // A selected iv_pause means the video is paused. When the player is idle the video
                // starts again and a spinner shows until onRenderingStart; otherwise the click
                // resumes or pauses. Both paths flip the selected state at the end, so after
                // onCompletion (selected true) a restart leaves it false.
                R.id.iv_pause -> {
                    if (player.isPlayerIdle()) {
                        player.playVideo(getCourseDetailBean.videoUrl)
                        findViewById<FrameLayout>(R.id.fl_pause_layout).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.iv_pause).visibility = View.GONE
                    } else {
                        if (findViewById<AppCompatImageView>(R.id.iv_pause).isSelected) {
                            player.resume()
                        } else {
                            player.pause()
                        }
                    }
                    findViewById<AppCompatImageView>(R.id.iv_pause).setSelected(!findViewById<AppCompatImageView>(R.id.iv_pause).isSelected)
                }
            }
        }
    }

    /**
     * Runs when the first frame renders, so the player's duration is known: sizes the seek bar,
     * shows the end time, hides the spinner and reveals the pause button.
     */
    override fun onRenderingStart() {
        findViewById<AppCompatSeekBar>(R.id.seekbar).max = player.getDuration()
        findViewById<TextView>(R.id.tv_end_time).text = AppUtil.parseVideoTime(player.getDuration())
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.iv_pause).visibility = View.VISIBLE

        // The saved value is "url,positionMs"; the default passed is the player's current url and
        // position, so with nothing saved the split gives the current position, which is 0 right
        // after rendering starts and then skips the resume prompt. The saved position is applied
        // only when the saved url matches the one playing.
        val str = SpUtils.getString(applicationContext, "VIDEO", player.getVideoUrl() + "," + player.getCurrentDuration())
        Logs.loge("debug", "duration:" + str.split(",")[1] + ",videoUrl:" + str.split(",")[0])
        val duration = str.split(",")[1]
        if (duration != "0" && str.split(",")[0] == player.getVideoUrl()) {
            // For example, a saved "url,83000" for the playing url seeks to 83000 ms and shows the
            // prompt with that time formatted.
            setContinueLayout(duration.toLong())
        }
    }

    /**
     * Stops the finished video, marks it paused, hides the overlay and drops the saved position,
     * so the next play starts at 0 with no prompt.
     */
    override fun onCompletion() {
        player.stopVideo()
        findViewById<AppCompatImageView>(R.id.iv_pause).setSelected(true)
        findViewById<FrameLayout>(R.id.fl_pause_layout).visibility = View.GONE

        SpUtils.deleShare(applicationContext, "VIDEO")
    }

    /**
     * Lets the player adapt to the new orientation, using the portrait and landscape parents bound
     * in initVideo.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        player.changeScreenMode(this)
    }

    /**
     * In full screen, back only returns to portrait. Otherwise the position is saved when it is
     * non-zero, the player is not idle and playback ends more than 5 s before the duration; in
     * other cases it is deleted. For example, 596000 of 600000 ms is past the 595000 limit, so it
     * is deleted. At position 0 nothing is written and any earlier saved value stays.
     */
    override fun onBackPressed() {
        if (playerScreenMode == PlayerScreenMode.FULL_SCREEN) {
            setScreenMode()
        } else {
            if (::getCourseDetailBean.isInitialized && getCourseDetailBean.videoUrl.isNotEmpty() && player.getCurrentDuration() != 0) {
                if (!player.isPlayerIdle() && player.getCurrentDuration() < (player.getDuration() - 5000)) {
                    SpUtils.putString(applicationContext, "VIDEO", player.getVideoUrl() + "," + player.getCurrentDuration())
                    Logs.loge("debug", "curduration:" + player.getCurrentDuration() + ",duration:" + player.getDuration() + ",videoUrl:" + player.getVideoUrl())
                } else {
                    SpUtils.deleShare(applicationContext, "VIDEO")
                }
            }
            super.onBackPressed()
        }
    }

    /**
     * Stops the prompt timer and releases the player after the activity is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        player.stopCloseContinueToastTimer()
        player.releaseVideo()
    }

    /**
     * Builds the lesson UI from the detail bean. It returns early if the bean is unset. The audio
     * and video sections each appear only when their URL is non-empty.
     */
    private fun setView() {
        if (!::getCourseDetailBean.isInitialized) {
            return
        }

        setTabs()
        setFragments()
        findViewById<TextView>(R.id.tv_do_homework).text = if (getCourseDetailBean.hasHomework) "已学习 再次打卡" else "学习打卡"
        findViewById<TextView>(R.id.tv_course_title).text = getCourseDetailBean.title
        findViewById<LinearLayout>(R.id.ll_audio_layout).visibility = if (getCourseDetailBean.audioUrl.length > 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_video_parent).visibility = if (getCourseDetailBean.videoUrl.length > 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_title_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.line).visibility = View.GONE

        if (getCourseDetailBean.audioUrl.length > 0) {
            // The speed label for audio is shown only on API 23 and later. A MusicService speed
            // outside the four steps leaves playerSpeed unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                findViewById<TextView>(R.id.tv_set_speed).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_set_speed).text = "倍速设置 " + MusicService.getInstance().speed.toString() + "X"

                val speed = MusicService.getInstance().speed
                if (speed == 1f) {
                    playerSpeed = Speed.SPEED_1X
                } else if (speed == 1.25f) {
                    playerSpeed = Speed.SPEED_1_25X
                } else if (speed == 1.5f) {
                    playerSpeed = Speed.SPEED_1_5X
                } else if (speed == 2f) {
                    playerSpeed = Speed.SPEED_2X
                }
            }
            MusicService.getInstance().setOnAudioStateChangeListener(this)
            findViewById<TextView>(R.id.tv_course_title).text = getCourseDetailBean.title
            // duration is in seconds and the seek bar works in milliseconds. For example, 300
            // gives a max of 300000, with the total shown as formatted seconds.
            findViewById<SeekBar>(R.id.seek_bar).max = getCourseDetailBean.duration.toInt() * 1000
            findViewById<TextView>(R.id.tv_totle_position).text = DateUtils.formatTimeS(getCourseDetailBean.duration.toLong())
            // If MusicService already holds this lesson's audio, the UI mirrors its state: playing
            // or preparing posts 10001 to the handler, and a paused state shows its position,
            // converted from ms to seconds. Any other source resets the bar to 00:00 and shows
            // paused.
            if (getCourseDetailBean.audioUrl == MusicService.getInstance().mediaPath) {
                findViewById<AppCompatImageView>(R.id.iv_play).setSelected(!MusicService.getInstance().isPlaying && !MusicService.getInstance().isPreparing)
                if (MusicService.getInstance().isPlaying || MusicService.getInstance().isPreparing) {
                    handler.sendEmptyMessage(10001)
                } else {
                    findViewById<SeekBar>(R.id.seek_bar).progress = MusicService.getInstance().currentPosition
                    findViewById<TextView>(R.id.tv_current_position).text = DateUtils.formatTimeS(MusicService.getInstance().currentPosition.toLong() / 1000)
                }
            } else {
                findViewById<TextView>(R.id.tv_current_position).text = "00:00"
                findViewById<AppCompatImageView>(R.id.iv_play).setSelected(true)
                findViewById<SeekBar>(R.id.seek_bar).progress = 0
            }

            findViewById<AppCompatImageView>(R.id.iv_play).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_audio_set_speed).setOnClickListener(this)

            // Only drags by the user update the time label, so progress set by code leaves the
            // text alone; the seek is sent once, on release, in milliseconds.
            findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        findViewById<TextView>(R.id.tv_current_position).text = DateUtils.formatTimeS(progress.toLong() / 1000)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    MusicService.getInstance().seekTo(seekBar.progress)
                }
            })
        }

        // For video lessons, loads the cover, shows the speed button and moves the title into the
        // video area, hiding the separate title row.
        if (getCourseDetailBean.videoUrl.length > 0) {
            findViewById<SimpleDraweeView>(R.id.sd_cover).setImageURI(getCourseDetailBean.videoCoverUrl)

            findViewById<TextView>(R.id.tv_set_speed).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_video_title).text = getCourseDetailBean.title

            findViewById<LinearLayout>(R.id.ll_title_layout).visibility = View.GONE
            findViewById<View>(R.id.line).visibility = View.GONE
        }
    }

    /**
     * Loads the lesson. A success with null data dismisses the dialog but leaves the bean unset,
     * so setView never builds the page and guarded clicks do nothing.
     */
    private fun getCampSubclassDetail() {
        showProgressDialog()
        val params = ArrayMap<String, Any>()
        params["subClassId"] = subClassId

        RequestHelper.doBaseRequest(this, 0, params, null, Urls.GET_CAMP_SUB_CLASS_DETAIL_V2, object : RequestHelper.OnDataBack<GetCourseDetailBean> {
            override fun onData(pData: GetCourseDetailBean?, hasMore: Boolean?, dataCount: String?) {
                dismissProgressDialog()
                pData?.apply {
                    getCourseDetailBean = this
                    if (getCourseDetailBean.videoUrl.length > 0) {
                        // For video lessons, the screen is kept on while this window is visible.
                        // The toolbar scroll flags let it collapse as the content scrolls.
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        val params = findViewById<LinearLayout>(R.id.mCollToolBarLayout).layoutParams as AppBarLayout.LayoutParams
                        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    }

                    setView()
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                dismissProgressDialog()
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    /**
     * Loads campaign data with type 2 for sharing. On failure shareImg stays empty, so the share
     * button does nothing.
     */
    private fun getCampaignInfo() {
        val params = ArrayMap<String, Any>()
        params["campId"] = campId
        params["type"] = 2

        RequestHelper.doBaseRequest(this, 0, params, null, Urls.CAMPAIGN_INFO_V2, object : RequestHelper.OnDataBack<GetDetailBean> {
            override fun onData(pData: GetDetailBean?, hasMore: Boolean?, dataCount: String?) {
                pData?.apply {
                    shareImg = this.coverPicture
                    this@Get2680CourseDetailActivity.circleTitle = this.circleTitle
                }
            }

            override fun onFail(resultStatus: ResultStatusBean?) {
                resultStatus?.let { AppUtil.showShort(it.message) }
            }
        })
    }

    /**
     * Registers the portrait and landscape containers, the seek bar and time label, and this
     * activity as the player's rendering and completion listener.
     */
    private fun initVideo() {
        player.bindPortraitVideoParent(findViewById<LinearLayout>(R.id.ll_video_parent))
        player.bindLandscapeVideoParent(window.decorView as ViewGroup)
        player.bindSeekBar(findViewById(R.id.seekbar))
        player.bindCurrentDurationTextView(findViewById(R.id.tv_current_time))
        player.setOnRenderingStartListener(this)
        player.setOnCompletionListener(this)
    }

    override fun registerEventbus() = false

    /**
     * Audio is prepared: the seek bar takes MediaPlayer's duration in ms and the total label shows
     * seconds, then startService registers the lesson with MusicService and AudioService.
     */
    override fun onPrepared(mp: MediaPlayer) {
        mp.apply {
            findViewById<SeekBar>(R.id.seek_bar).max = this.duration
            findViewById<TextView>(R.id.tv_totle_position).text = DateUtils.formatTimeS(this.duration.toLong() / 1000)
        }

        startService()
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {

    }

    /**
     * At the end of the audio, the UI shows paused, the current time equals the total and the bar
     * is full.
     */
    override fun onCompletion(mp: MediaPlayer) {
        findViewById<AppCompatImageView>(R.id.iv_play).setSelected(true)
        findViewById<TextView>(R.id.tv_current_position).text = findViewById<TextView>(R.id.tv_totle_position).text.toString()
        findViewById<SeekBar>(R.id.seek_bar).progress = findViewById<SeekBar>(R.id.seek_bar).max
    }

    /**
     * Moves the pager to the chosen tab; the pager listener in setFragments syncs the other way.
     */
    override fun onTabSelect(position: Int) {
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(position)
    }

    override fun onTabReselect(position: Int) {

    }

    /**
     * Does nothing before the bean arrives. Otherwise it registers this lesson with MusicService
     * and starts AudioService with the same bean, ids and type 101 in its extras.
     */
    private fun startService() {
        if (!::getCourseDetailBean.isInitialized) {
            return
        }

        MusicService.getInstance().setCurrentAudio(getCourseDetailBean, 101, subClassId, 0, campId, 0);
        val intent = Intent(this, AudioService::class.java)
        intent.putExtra("bean", getCourseDetailBean)
        intent.putExtra("id", subClassId)
        intent.putExtra("id_", campId)
        intent.putExtra("TYPE", 101)
        startService(intent)
    }
}
