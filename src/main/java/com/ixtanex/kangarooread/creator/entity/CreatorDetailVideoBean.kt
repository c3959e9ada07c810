/*
 * Pairs a video's URL and cover with its own SurfaceView and Aliyun player, both built from the
 * global context as soon as the item is created. The item registers itself as the surface
 * callback, so the player is attached to the display when the surface appears and detached when it
 * is destroyed. A one-second timer writes into a SeekBar until stopTimer cancels it.
 */
package com.ixtanex.kangarooread.creator.entity

import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.SeekBar
import android.widget.TextView
import com.aliyun.player.AliPlayerFactory
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ixtanex.kangarooread.utils.Logs
import com.umeng.socialize.utils.ContextUtil
import java.util.Timer
import java.util.TimerTask

//创作者详情页视频bean
class CreatorDetailVideoBean(val videoUrl: String, val videoCoverUrl: String) : MultiItemEntity,
    SurfaceHolder.Callback {

    val surfaceView = SurfaceView(ContextUtil.getContext())
    val surfaceHolder = surfaceView.holder
    var mediaPlayer = AliPlayerFactory.createAliPlayer(ContextUtil.getContext())
    var timer=Timer()

    // 当前播放状态
    var mediaStatus =
        "idle"

    init {
        surfaceHolder.addCallback(this)
    }

    fun startTimer(seekbar:SeekBar,currentTime:TextView){
        // A cancelled Timer cannot schedule again, so each start builds a new one.
        timer=Timer()
        // Runs at once and then every 1000 ms on the timer thread, and its exceptions are
        // swallowed so that one failed read does not end the timer.
        timer.schedule(object: TimerTask(){
            override fun run() {
                try {
                    seekbar.progress = mediaPlayer.mediaInfo.duration
                    mediaPlayer.mediaInfo
                } catch (e: Exception) {
                }
            }
        }, 0, 1000)
    }

    fun stopTimer(){
        timer.cancel()

    }

    override fun getItemType(): Int {
        return 7
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        mediaPlayer.redraw()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Detaching here keeps the player from drawing to a released surface.
        mediaPlayer.setDisplay(null)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Uses the field holder rather than the parameter, and setDisplay failures are only
        // logged.
        surfaceHolder?.let {
            try {
                mediaPlayer.setDisplay(it)
            } catch (e: Exception) {
                Logs.loge("debug", e.toString())
            }
        }

    }
}
