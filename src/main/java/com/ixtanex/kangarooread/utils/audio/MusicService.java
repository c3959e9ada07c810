/*
 * Plays course audio through one shared MediaPlayer, reached via getInstance. Callers first store
 * the item with setCurrentAudio, which also starts a once-per-second refresh loop that posts
 * RefreshPlayerUI events and reports position. setPlaySourceAndPlay then resolves a URL from a
 * list entry, a single bean or a plain string and prepares asynchronously. onPrepared starts
 * playback and requests audio focus, and onCompletion stops and either defers to the state
 * listener or moves to the next list entry. The public flags isPreparing, hasPlayed and isPaused
 * are kept in step by the play, pause and stop paths.
 */
package com.ixtanex.kangarooread.utils.audio;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.blankj.utilcode.util.ServiceUtils;
import com.ixtanex.kangarooread.course.entity.AudioBean;
import com.ixtanex.kangarooread.course.service.AudioService;
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean;
import com.ixtanex.kangarooread.get_campain.entity.SubClassAudioBean;
import com.ixtanex.kangarooread.utils.Logs;
import com.ixtanex.kangarooread.utils.OnAudioStateChangeListener;
import com.ixtanex.kangarooread.utils.OnProgressUpdateListener;
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice;
import com.umeng.socialize.utils.ContextUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 单例模式播放音频
 */

public class MusicService<T> implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    private static MusicService mSingleton = null;
    public MediaPlayer mediaPlayer = null;
    private String mediaPath = "";
    public boolean isPreparing = false;
    public boolean hasPlayed = false;
    public boolean isPaused = false;

    private AudioManager mAudioManager;
    /**
     * Registers this instance for prepare, completion, buffering and error callbacks, so all
     * player events arrive here. The context from ContextUtil must already be available when
     * getInstance is first called.
     */
    private MusicService() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            mAudioManager = (AudioManager) ContextUtil.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
    }

    private static final int REFRESH_PLAYER = 10001;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static MusicService getInstance() {
        if (mSingleton == null) {
            synchronized (MusicService.class) {
                if (mSingleton == null) {
                    mSingleton = new MusicService();
                }
            }
        }
        return mSingleton;
    }

    /**
     * audioBean is a List of SubClassAudioBean, an AudioBean or a GetCourseDetailBean. For a list,
     * curIndex selects the entry used by getTitle, getTotalDuration and setPlaySourceAndPlay.
     */
    private T audioBean;
    private int audioType;
    private int courseId;
    private int campId;
    private int subClassId;
    private int curIndex;

    /**
     * Each call queues one more REFRESH_PLAYER message. Because handleMessage reposts every one it
     * handles, calling this twice without stopHandler keeps two refresh chains running.
     */
    public void setCurrentAudio(T audio, int type, int subClassId, int courseId, int campId, int index) {
        this.audioBean = audio;
        this.audioType = type;
        this.subClassId = subClassId;
        this.courseId = courseId;
        this.campId = campId;
        this.curIndex = index;
        startHandler();
    }

    public int getCourseId() {
        return courseId;
    }


    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    public int getAudioType() {
        return audioType;
    }

    public int getCampId() {
        return campId;
    }

    public int getSubClassId() {
        return subClassId;
    }


    /**
     * Chooses the title source by the runtime type of audioBean; any other type gives an empty
     * string.
     */
    public String getTitle() {
        if (audioBean instanceof List)
            return ((List<SubClassAudioBean>) audioBean).get(getCurIndex()).getAudioTitle();
        else if (audioBean instanceof AudioBean) {
            return ((AudioBean) audioBean).getAudioTitle();
        } else if (audioBean instanceof GetCourseDetailBean) {
            return ((GetCourseDetailBean) audioBean).getTitle();
        }
        return "";
    }

    /**
     * seekNext15s multiplies this value by 1000, so it is read there as seconds. The result is 0
     * for an unknown type, and the caller then falls back to the player's own duration.
     */
    public long getTotalDuration() {
        if (audioBean instanceof List)
            return Long.valueOf(((List<SubClassAudioBean>) audioBean).get(getCurIndex()).getDuration());
        else if (audioBean instanceof AudioBean) {
            return ((AudioBean) audioBean).getDuration();
        } else if (audioBean instanceof GetCourseDetailBean) {
            return Long.parseLong(((GetCourseDetailBean) audioBean).getDuration());
        }
        return 0l;
    }

    /**
     * Built with the no-argument Handler, so it is bound to the looper of the thread that first
     * creates the singleton. Each message posts a UI event, reports the position and reschedules
     * itself 1000 ms later until stopHandler removes the pending message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESH_PLAYER) {
                Logs.e("debug", "callEventBus");
                EventBus.getDefault().post(new EventBusNotice.RefreshPlayerUI(""));
                if (onProgressUpdateListener != null) {
                    onProgressUpdateListener.onProgress(getCurrentPosition());
                }
                mHandler.sendEmptyMessageDelayed(REFRESH_PLAYER, 1000);
            }
        }
    };

    public void startHandler() {
        mHandler.sendEmptyMessage(REFRESH_PLAYER);
    }

    public void stopHandler() {
        mHandler.removeMessages(REFRESH_PLAYER);
    }

    private OnAudioStateChangeListener onAudioStateChangeListener;

    public void setOnAudioStateChangeListener(OnAudioStateChangeListener onAudioStateChangeListener) {
        this.onAudioStateChangeListener = onAudioStateChangeListener;
    }

    private OnProgressUpdateListener onProgressUpdateListener;

    public void setOnProgressUpdateListener(OnProgressUpdateListener onProgressUpdateListener) {
        this.onProgressUpdateListener = onProgressUpdateListener;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void continuePlay() {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            isPaused = false;
        }
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPaused = true;
        }
    }

    /**
     * Holds the last rate that was applied successfully; setPlaySourceAndPlay resets it to 1.0.
     */
    private float speed = 1.0f;

    /**
     * 设置倍率播放
     *
     * @param value
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean setSpeed(float value) {
        // Returns false and keeps speed unchanged when not playing or below API 23. If setting the
        // params throws, speed falls back to 1.0 and the method still returns false.
        if (mediaPlayer.isPlaying()) {                // 一定要在播放的状态下设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    PlaybackParams p = mediaPlayer.getPlaybackParams();
                    p.setSpeed(value);
                    mediaPlayer.setPlaybackParams(p);
                    speed = value;
                    return true;
                } catch (Exception e) {
                    speed = 1.0f;
                }
            }
        }
        return false;
    }

    public float getSpeed() {
        return speed;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Clamps at the start: from 10000 ms it seeks to 0, and from 40000 ms it seeks to 25000 ms.
     */
    public void seekPrevious15s() {
        int currentPosition = getCurrentPosition();
        if (currentPosition > 15 * 1000) {
            currentPosition = currentPosition - 15 * 1000;
        } else {
            currentPosition = 0;
        }
        mediaPlayer.seekTo(currentPosition);
    }

    /**
     * The cast binds before the multiply, so a 300-second total gives 300000 ms. From 290000 ms,
     * adding 15000 would pass the end, so the seek goes to 300000.
     */
    public void seekNext15s() {
        int jumpTime = (int) getTotalDuration() * 1000;
        if (jumpTime <= 0) {
            jumpTime = mediaPlayer.getDuration();
        }
        int currentPosition = getCurrentPosition();
        if (currentPosition + 15 * 1000 < jumpTime) {
            currentPosition = currentPosition + 15 * 1000;
        } else {
            currentPosition = jumpTime;
        }
        mediaPlayer.seekTo(currentPosition);
    }

    public void seekTo(int progress) {
        mediaPlayer.seekTo(progress);
    }

    public String getMediaPath() {
        return mediaPath;
    }

    /**
     * The finally block always abandons focus and posts CompletePlayerUI, even when
     * MediaPlayer.stop throws in a state that does not allow it.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                hasPlayed = false;
                isPaused = false;
                isPreparing = false;
                mediaPlayer.stop();
                stopHandler();
            } catch (Exception e) {
            } finally {
                mAudioManager.abandonAudioFocus(afChangeListener);
                EventBus.getDefault().post(new EventBusNotice.CompletePlayerUI(""));
            }
        }
    }

    /**
     * Clearing mediaPath makes restart do nothing until a new source is set. Notification id 1 is
     * cancelled and AudioService is stopped.
     */
    public void onDestroy() {
        if (mediaPlayer != null) {
            stop();
            mediaPath = null;
            ((NotificationManager) ContextUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            ServiceUtils.stopService(AudioService.class);
        }
    }

    /**
     * For a list, the entry at curIndex is played, so set the index first. An unrecognised type
     * keeps the previous mediaPath. Any exception is only printed, and the flags stay unchanged.
     * The refresh loop is stopped here, and the caller must call startHandler again, as
     * onCompletion does.
     */
    public void setPlaySourceAndPlay(T source) {
        stopHandler();
        try {
            if (source instanceof List) {
                mediaPath = ((List<SubClassAudioBean>) source).get(getCurIndex()).getAudioUrl();
            } else if (source instanceof AudioBean) {
                mediaPath = ((AudioBean) source).getAudioUrl();
            } else if (source instanceof GetCourseDetailBean) {
                mediaPath = ((GetCourseDetailBean) source).getAudioUrl();
            } else if (source instanceof String) {
                mediaPath = (String) source;
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mediaPath);
            mediaPlayer.prepareAsync();
            isPreparing = true;
            hasPlayed = true;
            speed = 1.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the last resolved path from the start. Unlike setPlaySourceAndPlay, it leaves speed
     * and the refresh loop as they are.
     */
    public void restart() {
        if (mediaPath != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mediaPath);
                mediaPlayer.prepareAsync();
                isPreparing = true;
                hasPlayed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns whether focus was granted; onPrepared ignores the result and plays either way.
     */
    private boolean requestFocus() {
        // Request audio focus for playback
        int result = mAudioManager.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * A transient loss pauses and a permanent loss stops. Any other change, including regaining
     * focus, is ignored, so a paused track does not resume by itself.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        // Pause playback
                        pause();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        // Stop playback
                        mAudioManager.abandonAudioFocus(afChangeListener);
                        stop();
                    }
                }
            };

    /**
     * Playback starts before focus is requested; the listener is told after both steps.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        isPreparing = false;
        mediaPlayer.start();
        requestFocus();
        if (onAudioStateChangeListener != null)
            onAudioStateChangeListener.onPrepared(mp);
    }

    /**
     * Stops first, which cancels the refresh loop and posts CompletePlayerUI. With no state
     * listener set, a list advances by one: with three entries, index 1 moves to 2, and at index 2
     * nothing more plays. Exceptions are swallowed.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            stop();
            if (onAudioStateChangeListener != null)
                onAudioStateChangeListener.onCompletion(mp);
            else {
                if (audioBean instanceof List) {
                    if (getCurIndex() + 1 < ((List) audioBean).size()) {
                        setCurIndex(getCurIndex() + 1);
                        setPlaySourceAndPlay(audioBean);
                        startHandler();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (onAudioStateChangeListener != null)
            onAudioStateChangeListener.onBufferingUpdate(mp, percent);
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logs.loge("MediaPlayer", "musicService onError what:" +  what + ",extra:" + extra);
        return true;
    }
}
