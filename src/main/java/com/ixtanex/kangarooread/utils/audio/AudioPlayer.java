/*
 * Wraps one lazily created MediaPlayer with its own status field. play either starts an async load
 * of a new url or toggles pause and resume for the current one. onPrepared starts playback and a
 * progress poll, while onCompletion, onError and stop return to IDLE. Position, duration and
 * seeking check status first, so the player is queried only once a source is prepared.
 */
package com.ixtanex.kangarooread.utils.audio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ixtanex.kangarooread.utils.Logs;
import com.ixtanex.kangarooread.utils.OnAudioStateChangeListener;
import com.ixtanex.kangarooread.utils.OnProgressUpdateListener;

/**
 * One MediaPlayer per owner (unlike the shared MusicService): play(url) loads a new source, or
 * toggles pause / resume for the source already loaded.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    /**
     * PREPARING covers the time between prepareAsync and onPrepared, when position and duration
     * are not yet valid.
     */
    public enum MediaStatus {
        IDLE,
        PREPARING,
        PLAYING,
        PAUSE
    }

    /**
     * Milliseconds between progress reports.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private MediaPlayer mediaPlayer;
    private MediaStatus status = MediaStatus.IDLE;
    /**
     * The url of the loaded source, compared in play to tell a pause/resume toggle from a new
     * load.
     */
    private String mediaPath = "";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAudioStateChangeListener onAudioStateChangeListener;
    private OnProgressUpdateListener onProgressUpdateListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task re-posts itself every interval even while paused, but reports only while
            // PLAYING. It stops only when onPrepared, stop, onCompletion or onError removes it.
            if (onProgressUpdateListener != null && status == MediaStatus.PLAYING) {
                onProgressUpdateListener.onProgress(getCurrentPosition());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public void setOnAudioStateChangeListener(OnAudioStateChangeListener listener) {
        this.onAudioStateChangeListener = listener;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        this.onProgressUpdateListener = listener;
    }

    /**
     * @return true when a new load has begun (onPrepared follows), false when the loaded source
     * was paused or resumed, or when there is nothing to play
     */
    public boolean play(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        // For the same url with a source loaded, PLAYING pauses and PAUSE resumes, while PREPARING
        // is left alone; none of these reloads the source.
        if (status != MediaStatus.IDLE && url.equals(mediaPath)) {
            if (status == MediaStatus.PLAYING) {
                mediaPlayer.pause();
                status = MediaStatus.PAUSE;
            } else if (status == MediaStatus.PAUSE) {
                mediaPlayer.start();
                status = MediaStatus.PLAYING;
            }
            return false;
        }
        try {
            // The player and its listeners are created once and reused for later urls until
            // release.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnErrorListener(this);
            }
            // reset returns the player to its idle state, so setDataSource is accepted whatever
            // state the player was in before.
            mediaPlayer.reset();
            mediaPath = url;
            mediaPlayer.setDataSource(url);
            // Status is set before prepareAsync, so a repeated play of the same url during loading
            // does not start a second load.
            status = MediaStatus.PREPARING;
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            // A bad url or an I/O failure in setDataSource lands here; status returns to IDLE so
            // the next play starts over.
            Logs.loge("AudioPlayer", "play failed: " + e);
            status = MediaStatus.IDLE;
            return false;
        }
    }

    public void stop() {
        handler.removeCallbacks(progressTask);
        // Skips the platform calls when nothing is loaded; stop throws IllegalStateException in
        // some states, such as while preparing, and that is ignored before reset.
        if (mediaPlayer != null && status != MediaStatus.IDLE) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.reset();
        }
        status = MediaStatus.IDLE;
    }

    public void release() {
        // Stops first so the poll and status are cleared before the player is freed; a later play
        // creates a new player.
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return status == MediaStatus.PLAYING;
    }

    public boolean isPause() {
        return status == MediaStatus.PAUSE;
    }

    public MediaStatus getStatus() {
        return status;
    }

    public int getCurrentPosition() {
        // Returns 0 while nothing is loaded or the source is still preparing, when the player has
        // no valid position.
        if (mediaPlayer == null || status == MediaStatus.IDLE || status == MediaStatus.PREPARING) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * In milliseconds; 0 until the source is prepared.
     */
    public int getTotalDuration() {
        if (mediaPlayer == null || status == MediaStatus.IDLE || status == MediaStatus.PREPARING) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    public void seekTo(int ms) {
        if (mediaPlayer != null && (status == MediaStatus.PLAYING || status == MediaStatus.PAUSE)) {
            mediaPlayer.seekTo(ms);
        }
    }

    /**
     * @return the new position in milliseconds
     */
    public long seekNext15s() {
        // Clamped to the duration: at 50 s into a 60 s track the target is 60 s, not 65 s. The
        // seek happens only when PLAYING or PAUSE, but the computed position is returned in every
        // case.
        int position = Math.min(getCurrentPosition() + 15 * 1000, getTotalDuration());
        seekTo(position);
        return position;
    }

    public long seekPrevious15s() {
        // Clamped at 0: at 10 s into the track the target is 0, not -5 s.
        int position = Math.max(getCurrentPosition() - 15 * 1000, 0);
        seekTo(position);
        return position;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as the source is ready; the poll is removed and then re-posted
        // so only one copy runs.
        mp.start();
        status = MediaStatus.PLAYING;
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (onAudioStateChangeListener != null) {
            onAudioStateChangeListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        // A finished track goes to IDLE, so playing the same url again reloads it instead of
        // resuming.
        status = MediaStatus.IDLE;
        if (onAudioStateChangeListener != null) {
            onAudioStateChangeListener.onCompletion(mp);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (onAudioStateChangeListener != null) {
            onAudioStateChangeListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logs.loge("AudioPlayer", "error " + what + "," + extra);
        handler.removeCallbacks(progressTask);
        status = MediaStatus.IDLE;
        // reset clears the failed player so the next play can reuse it. Returning true marks the
        // error as handled, which keeps MediaPlayer from calling onCompletion as well.
        mp.reset();
        return true;
    }
}
