/*
 * Wraps one AliPlayer so it can play a URL into an optional SurfaceView. It keeps the portrait and
 * landscape seek bars and time labels in step with playback, and moves the surface's parent view
 * between portrait and landscape containers on rotation. Control runs from the constructor, which
 * hooks the surface callback, through the bind methods that register widgets and containers, to
 * playVideo, which prepares the source. onPrepared then auto-starts playback, and onInfo pushes
 * position and buffer updates back to the widgets. The status field follows only this class's own
 * calls and onPrepared, never the player's state callback, and releaseVideo must be the last call.
 */
package com.ixtanex.kangarooread.utils.video

import android.app.Activity
import android.content.res.Configuration
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer.OnCompletionListener
import com.aliyun.player.IPlayer.OnErrorListener
import com.aliyun.player.IPlayer.OnInfoListener
import com.aliyun.player.IPlayer.OnPreparedListener
import com.aliyun.player.IPlayer.OnRenderingStartListener
import com.aliyun.player.IPlayer.OnStateChangedListener
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.source.UrlSource
import com.ixtanex.kangarooread.utils.AppUtil
import com.ixtanex.kangarooread.utils.Logs
import com.umeng.socialize.utils.ContextUtil
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AliPlayerUtils(private val surfaceView: SurfaceView?) : SurfaceHolder.Callback,
    OnPreparedListener, OnInfoListener, OnErrorListener, OnStateChangedListener {
    companion object {
        /**
         * Milliseconds before the continue toast is hidden; PERIOD_TIME makes the task repeating,
         * but the task cancels itself on its first run, so it fires once.
         */
        private const val DELAY_TIME: Long = 5000
        private const val PERIOD_TIME: Long = 1
    }

    /**
     * Created eagerly with the context from ContextUtil, one player per instance, released only by
     * releaseVideo.
     */
    private var mediaPlayer: AliPlayer = AliPlayerFactory.createAliPlayer(ContextUtil.getContext())

    /**
     * Set only by pause, resume, playVideo, stopVideo and onPrepared, so completion or errors
     * reported by the player leave it unchanged.
     */
    private var status = VideoStatus.IDLE
    private var surfaceHolder: SurfaceHolder? = null

    /**
     * The SurfaceView's parent; this view, not the surface itself, receives the system UI flags
     * and is moved between containers.
     */
    private var player: View? = null

    private var seekBar: SeekBar? = null
    private var landscapeSeekBar: SeekBar? = null
    private var tvCurrentDuration: TextView? = null
    private var tvLandscapeCurrentDuration: TextView? = null
    /**
     * Last position from a CurrentPosition info event, in whatever unit the player reports, since
     * it is passed to seekTo and parseVideoTime unchanged.
     */
    private var currentDuration = 0
    fun getCurrentDuration() = currentDuration
    /**
     * Non-null once a hide timer has been scheduled; it blocks a second schedule until
     * stopCloseContinueToastTimer clears it.
     */
    private var closeContinueToastTimer: Timer? = null
    private var portraitVideoParent: ViewGroup? = null
    private var landscapeVideoParent: ViewGroup? = null

    /**
     * 播放视频地址
     */
    private var videoUrl = ""
    fun getVideoUrl() = videoUrl

    /**
     * The SurfaceView must already have a parent here, because the non-null cast of its parent
     * fails otherwise; without a SurfaceView the player gets no display at all.
     */
    init {
        if (surfaceView != null) {
            player = surfaceView.parent as View
            surfaceHolder = surfaceView.holder
            surfaceHolder?.apply {
                addCallback(this@AliPlayerUtils)
            }
        } else {
            mediaPlayer.setDisplay(null)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        mediaPlayer.surfaceChanged()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Detaches the surface so the player stops rendering into one that no longer exists.
        mediaPlayer.setSurface(null)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // surfaceHolder is set only when a SurfaceView was given, so this holds whenever the
        // callback fires; failures are logged, not rethrown.
        if (surfaceHolder != null) {
            try {
                mediaPlayer.setSurface(holder.surface)
            } catch (ex: Exception) {
                Logs.loge("debug", ex.toString())
            }
        }
    }

    private fun setOnSeekBarChangeListener() {
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser skips the progress changes made by onInfo, which would otherwise seek
                // back to the current position on every update. Both labels are set so either
                // orientation shows the dragged time.
                if (fromUser && seekBar!!.isShown) {
                    mediaPlayer.seekTo(progress.toLong())
                    tvCurrentDuration?.text = AppUtil.parseVideoTime(progress)
                    tvLandscapeCurrentDuration?.text = AppUtil.parseVideoTime(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    private fun setOnLandscapeSeekBarChangeListener() {
        landscapeSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Same as the portrait listener, but the shown check reads the bound landscape
                // field rather than the callback's argument.
                if (fromUser && landscapeSeekBar!!.isShown) {
                    mediaPlayer.seekTo(progress.toLong())
                    tvCurrentDuration?.text = AppUtil.parseVideoTime(progress)
                    tvLandscapeCurrentDuration?.text = AppUtil.parseVideoTime(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    fun pause() {
        mediaPlayer.pause()
        // The status is set without checking what the player actually did.
        status = VideoStatus.ISPAUSE
    }

    fun resume() {
        mediaPlayer.start()
        status = VideoStatus.ISPLAY
    }

    fun seekTo(duration: Long) {
        // A seek happens only while a portrait seek bar is bound; otherwise the call is silently
        // ignored, even if the landscape bar is bound.
        if (seekBar != null) {
            mediaPlayer.seekTo(duration)
        }
    }

    fun getDuration() = mediaPlayer.duration.toInt()

    /***
     * video status
     */
    fun isPlayerIdle() = status == VideoStatus.IDLE

    fun isPlayerPause() = status == VideoStatus.ISPAUSE

    fun isPlayerPlaying() = status == VideoStatus.ISPLAY

    fun isPlayerPrepare() = status == VideoStatus.ISPREPARE

    /**
     * The listeners are set before prepare so onPrepared is received and starts playback. The
     * status stays ISPREPARE until that callback sets ISPLAY.
     */
    fun playVideo(videoUrl: String) {
        this.videoUrl = videoUrl
        val urlSource = UrlSource()
        urlSource.uri = videoUrl
        mediaPlayer.setDataSource(urlSource)
        mediaPlayer.setOnInfoListener(this)
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnErrorListener(this)
        mediaPlayer.setOnStateChangedListener(this)
        mediaPlayer.prepare()
        status = VideoStatus.ISPREPARE
    }

    fun stopVideo() {
        mediaPlayer.stop()
        // reset after stop leaves the player ready for a new source from a later playVideo.
        mediaPlayer.reset()
        status = VideoStatus.IDLE
    }

    fun releaseVideo() {
        stopVideo()
        // The field still refers to the released player afterwards, so this instance should not be
        // used again.
        mediaPlayer.release()
    }

    fun getSpeed() = mediaPlayer.speed

    fun startCloseContinueToastTimer(toast: View) {
        // A second call while a timer exists does nothing. The task runs on the Timer thread, so
        // the visibility change is posted to the main dispatcher. cancel() ends only the task, not
        // the Timer, and the field stays non-null.
        if (closeContinueToastTimer == null) {
            closeContinueToastTimer = Timer()
            closeContinueToastTimer?.schedule(object : TimerTask() {
                override fun run() {
                    GlobalScope.launch(Dispatchers.Main) {
                        toast.visibility = View.GONE
                    }
                    cancel()
                }
            }, DELAY_TIME, PERIOD_TIME)
        }
    }

    fun stopCloseContinueToastTimer() {
        if (closeContinueToastTimer != null) {
            closeContinueToastTimer!!.cancel()
            closeContinueToastTimer = null
        }
    }

    fun changeScreenMode(activity: Activity) {
        // Nothing happens unless both containers are bound and the player view exists. The
        // activity's current orientation is read, so this must run after the new configuration
        // applies. For example, landscape sets the fullscreen flag, applies immersive flags and
        // moves the player into landscapeVideoParent. Any orientation other than landscape still
        // lands in portraitVideoParent, but only portrait clears the flags.
        if (landscapeVideoParent != null && portraitVideoParent != null) {
            if (player != null) {
                //全屏播放时切换回调
                val orientation = activity.resources.configuration.orientation
                when (orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    Configuration.ORIENTATION_LANDSCAPE -> activity.window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                }
                //旋转逻辑
                player?.let {
                    when (orientation) {
                        Configuration.ORIENTATION_PORTRAIT -> it.systemUiVisibility = 0
                        Configuration.ORIENTATION_LANDSCAPE -> it.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    }
                    //移除之前父布局中的view
                    val parent = it.parent
                    // The view is removed first because addView rejects a child that still has a
                    // parent.
                    if (parent is ViewGroup) {
                        parent.removeView(player)
                    }
                    //再将移除的view重新添加
                    when (orientation) {
                        Configuration.ORIENTATION_LANDSCAPE -> landscapeVideoParent!!.addView(player)
                        else -> portraitVideoParent!!.addView(player)
                    }
                }
            }
        }
    }

    /**
     * Only hides the system bars and sets fullscreen; the player view stays in its current
     * container.
     */
    fun fullScreenPortraitPlay(activity: Activity) {
        //竖屏全屏播放逻辑
        if (player != null) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            player?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * The player view is detached from its parent and not re-added anywhere; the caller must
     * attach it again.
     */
    fun quitFullScreenPortraitPlay(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        player?.systemUiVisibility = 0
        //移除布局中的view
        val parent = player?.parent
        if (parent is ViewGroup) {
            parent.removeView(player)
        }
    }

    fun bindLandscapeVideoParent(landscapeVideoParent: ViewGroup) {
        this.landscapeVideoParent = landscapeVideoParent
    }

    fun bindPortraitVideoParent(portraitVideoParent: ViewGroup) {
        this.portraitVideoParent = portraitVideoParent
    }

    /**
     * The listener is attached at once; passing null clears the field, which also makes seekTo a
     * no-op.
     */
    fun bindSeekBar(seekBar: SeekBar?) {
        this.seekBar = seekBar
        setOnSeekBarChangeListener()
    }

    fun bindLandscapeSeekBar(seekBar: SeekBar) {
        this.landscapeSeekBar = seekBar
        setOnLandscapeSeekBarChangeListener()
    }

    fun bindCurrentDurationTextView(tvCurrentDuration: TextView?) {
        this.tvCurrentDuration = tvCurrentDuration
    }

    fun bindLandscapeCurrentDurationTextView(tvLandscapeCurrentDuration: TextView) {
        this.tvLandscapeCurrentDuration = tvLandscapeCurrentDuration
    }


    fun setOnRenderingStartListener(listener: OnRenderingStartListener) {
        mediaPlayer.setOnRenderingStartListener(listener)
    }

    fun setOnCompletionListener(listener: OnCompletionListener) {
        mediaPlayer.setOnCompletionListener(listener)
    }

    fun setSpeed(speed: Float) {
        mediaPlayer.speed = speed
    }

    override fun onPrepared() {
        mediaPlayer.start()
        // Playback starts automatically as soon as preparation completes.
        status = VideoStatus.ISPLAY
    }

    override fun onInfo(info: InfoBean?) {
        if (info != null) {
            // Setting progress from here reports fromUser as false, so the seek listeners do not
            // seek again. For example, extraValue 65000 sets currentDuration and both bars to
            // 65000, and both labels show parseVideoTime(65000). BufferedPosition only moves the
            // bars' secondary progress.
            when (info.code) {
                InfoCode.CurrentPosition -> {
                    currentDuration = info.extraValue.toInt()
                    seekBar?.progress = info.extraValue.toInt()
                    landscapeSeekBar?.progress = info.extraValue.toInt()
                    tvCurrentDuration?.text = AppUtil.parseVideoTime(info.extraValue.toInt())
                    tvLandscapeCurrentDuration?.text =
                        AppUtil.parseVideoTime(info.extraValue.toInt())
                    Logs.e("Ali_audio", "CurrentPosition:${currentDuration}")
                }
                InfoCode.BufferedPosition -> {
                    seekBar?.secondaryProgress = info.extraValue.toInt()
                    landscapeSeekBar?.secondaryProgress = info.extraValue.toInt()
                }
                InfoCode.AudioCodecNotSupport -> {
                    Logs.e("Ali_audio", "AudioCodecNotSupport")
                }
                InfoCode.AudioDecoderDeviceError -> {
                    Logs.e("Ali_audio", "AudioDecoderDeviceError")
                }
                else -> {}
            }
        }
    }

    override fun onError(errorInfo: ErrorInfo?) {
        // Errors are only logged; status keeps its previous value.
        Logs.e("Ali_audio", "errorCode:${errorInfo?.code},msg:${errorInfo?.msg}")
    }

    override fun onStateChanged(newState: Int) {
        // Logged only; the player's state codes are not mapped onto status.
        Logs.e("Ali_audio", "newState:${newState}")
    }
}
