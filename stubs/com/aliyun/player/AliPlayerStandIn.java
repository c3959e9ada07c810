// Stand-in for the Aliyun video player (not served): decodes nothing, but keeps the player state
// and calls the listeners as play/pause/seek would, on the main thread: prepare -> onPrepared;
// start -> onRenderingStart (first time) and a CurrentPosition info every second while playing
// (position advances by speed); the end of a known duration -> onCompletion. The duration comes
// from MediaMetadataRetriever (under Robolectric: ShadowMediaMetadataRetriever), else it is 0
// (unknown) and playback never ends by itself.
package com.aliyun.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;

import java.util.HashMap;

public class AliPlayerStandIn implements AliPlayer {
    private static final long TICK_MS = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = idle;
    private UrlSource source;
    private long duration;
    private long position;
    private long playStartedAt;
    private long positionAtStart;
    private float speed = 1f;
    private boolean renderingStarted;
    private SurfaceHolder display;
    private Surface surface;

    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnRenderingStartListener onRenderingStart;
    private OnStateChangedListener onStateChanged;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != started) {
                return;
            }
            updatePosition();
            if (duration > 0 && position >= duration) {
                position = duration;
                info(InfoCode.CurrentPosition, position);
                setState(completion);
                if (onCompletion != null) {
                    onCompletion.onCompletion();
                }
                return;
            }
            info(InfoCode.CurrentPosition, position);
            handler.postDelayed(this, TICK_MS);
        }
    };

    AliPlayerStandIn(Context context) {
        this.context = context;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (onStateChanged != null) {
                onStateChanged.onStateChanged(newState);
            }
        }
    }

    private void info(InfoCode code, long value) {
        if (onInfo != null) {
            InfoBean bean = new InfoBean();
            bean.setCode(code);
            bean.setExtraValue(value);
            onInfo.onInfo(bean);
        }
    }

    private void updatePosition() {
        if (state == started) {
            long now = SystemClock.uptimeMillis();
            // The position comes from the clock, not from decoded frames: elapsed uptime times
            // speed is added to the position at the last start, seek or speed change, so from
            // 10000 ms at speed 2, 1500 ms later it reads 13000.
            position = positionAtStart + (long) ((now - playStartedAt) * speed);
        }
    }

    private void markPlayStart() {
        playStartedAt = SystemClock.uptimeMillis();
        positionAtStart = position;
    }

    private static long readDuration(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri.startsWith("file://") ? uri.substring(7) : uri);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void setDataSource(UrlSource source) {
        this.source = source;
        position = 0;
        duration = 0;
        renderingStarted = false;
        setState(initalized);
    }

    @Override
    public void prepare() {
        final UrlSource prepared = source;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared != source || state != initalized) {
                    return;
                }
                String uri = prepared == null ? null : prepared.getUri();
                if (uri == null || uri.isEmpty()) {
                    setState(error);
                    if (onError != null) {
                        ErrorInfo info = new ErrorInfo();
                        info.setCode(-1);
                        info.setMsg("no data source");
                        onError.onError(info);
                    }
                    return;
                }
                duration = readDuration(uri);
                setState(IPlayer.prepared);
                if (onPrepared != null) {
                    onPrepared.onPrepared();
                }
            }
        });
    }

    @Override
    public void start() {
        if (state == prepared || state == paused || state == completion) {
            if (state == completion) {
                position = 0;
            }
            markPlayStart();
            setState(started);
            if (!renderingStarted) {
                renderingStarted = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onRenderingStart != null && state == started) {
                            onRenderingStart.onRenderingStart();
                        }
                    }
                });
            }
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK_MS);
        }
    }

    @Override
    public void pause() {
        if (state == started) {
            updatePosition();
            handler.removeCallbacks(tick);
            setState(paused);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(tick);
        if (state == started || state == paused || state == prepared || state == completion) {
            updatePosition();
            setState(stopped);
        }
    }

    @Override
    public void reset() {
        handler.removeCallbacks(tick);
        source = null;
        position = 0;
        duration = 0;
        renderingStarted = false;
        setState(idle);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        source = null;
        display = null;
        surface = null;
        state = idle;
    }

    @Override
    public void seekTo(long target) {
        if (state == idle || state == initalized || state == error) {
            return;
        }
        // Nothing is decoded, so a seek only moves the position, clamped to 0..duration when the
        // duration is known (90000 with a 60000 duration gives 60000, -5 gives 0), and reports it
        // as a CurrentPosition info on a later main-loop turn.
        long to = Math.max(0, duration > 0 ? Math.min(target, duration) : target);
        position = to;
        if (state == started) {
            markPlayStart();
        }
        final long reported = to;
        handler.post(new Runnable() {
            @Override
            public void run() {
                info(InfoCode.CurrentPosition, reported);
            }
        });
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(float speed) {
        updatePosition();
        if (state == started) {
            markPlayStart();
        }
        this.speed = speed;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return new MediaInfo((int) duration);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Empty in this stub, where nothing is rendered; the Aliyun player uses this call to adapt its
     * output to a resized surface.
     */
    @Override
    public void surfaceChanged() {
    }

    /**
     * Empty here too, while the Aliyun player redraws its current frame on this call.
     */
    @Override
    public void redraw() {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    @Override
    public void setOnRenderingStartListener(OnRenderingStartListener l) {
        onRenderingStart = l;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener l) {
        onStateChanged = l;
    }

    // Reads for tests.
    public int getState() {
        return state;
    }

    public long getCurrentPosition() {
        updatePosition();
        return position;
    }

    public UrlSource getDataSource() {
        return source;
    }

    public SurfaceHolder getDisplay() {
        return display;
    }

    public Surface getSurface() {
        return surface;
    }
}
