// Stand-in for DanmakuFlameMaster (not served): a view that flies danmakus from right to left along a play timeline.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DanmakuView extends View {

    private static final long FRAME_MS = 16;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> mDanmakus = new ArrayList<>();
    private final Map<BaseDanmaku, Integer> mLines = new HashMap<>();
    private final List<BaseDanmaku> mShown = new ArrayList<>();
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final AndroidDisplayer.DisplayerConfig mDisplayerConfig = new AndroidDisplayer.DisplayerConfig();

    private DanmakuContext mContext;
    private DrawHandler.Callback mCallback;
    private boolean mPrepared;
    private boolean mPlaying;
    private long mLastTick;

    /**
     * The timeline advances on the main looper about every 16 ms, by the uptime since the last
     * tick. The library instead drives timing and drawing from its own handler thread.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) return;
            long now = SystemClock.uptimeMillis();
            mTimer.currMillisecond += now - mLastTick;
            mLastTick = now;
            if (mCallback != null) mCallback.updateTimer(mTimer);
            invalidate();
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mTextPaint.setColor(Color.WHITE);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    /** Loads the parser's danmakus; the callback's prepared() follows on the main loop. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        mContext = config;
        mDisplayerConfig.danmakuStyle = config.getDanmakuStyle();
        mDisplayerConfig.scaleTextSize = config.getScaleTextSize();
        mTextPaint.setTextSize(mTextPaint.getTextSize() * config.getScaleTextSize());
        IDanmakus danmakus = parser == null ? null : parser.getDanmakus();
        if (danmakus != null) {
            for (BaseDanmaku danmaku : danmakus.items()) addDanmaku(danmaku);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrepared = true;
                if (mCallback != null) mCallback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (item == null) return;
        mDanmakus.add(item);
        invalidate();
    }

    public void start() {
        // Continues from the current position, unlike the library's start(), which starts at 0.
        start(mTimer.currMillisecond);
    }

    private void start(long position) {
        mTimer.currMillisecond = position;
        resume();
    }

    public void pause() {
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
    }

    public void resume() {
        if (!mPrepared || mPlaying) return;
        mPlaying = true;
        mLastTick = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTick, FRAME_MS);
    }

    /** Jumps the timeline to ms. */
    public void seekTo(Long ms) {
        mTimer.currMillisecond = ms == null ? 0 : ms;
        mLastTick = SystemClock.uptimeMillis();
        releaseAll();
        invalidate();
    }

    public void stop() {
        pause();
        releaseAll();
        invalidate();
    }

    public void release() {
        stop();
        mDanmakus.clear();
        mPrepared = false;
    }

    private void releaseAll() {
        for (BaseDanmaku danmaku : mShown) release(danmaku);
        mShown.clear();
        mLines.clear();
    }

    private void release(BaseDanmaku danmaku) {
        BaseCacheStuffer stuffer = mContext == null ? null : mContext.getCacheStuffer();
        if (stuffer != null) stuffer.releaseResource(danmaku);
        else danmaku.setTag(null);
    }

    private long durationOf(BaseDanmaku danmaku) {
        long base = danmaku.duration == null ? 3800 : danmaku.duration.value;
        float factor = mContext == null ? 1f : mContext.getScrollSpeedFactor();
        return Math.max(1, (long) (base * factor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mPrepared) return;
        long now = mTimer.currMillisecond;
        int width = getWidth();
        // Danmakus that left the screen give their line back.
        for (Iterator<BaseDanmaku> it = mShown.iterator(); it.hasNext(); ) {
            BaseDanmaku danmaku = it.next();
            if (now < danmaku.getTime() || now >= danmaku.getTime() + durationOf(danmaku)) {
                it.remove();
                mLines.remove(danmaku);
                release(danmaku);
            }
        }
        for (BaseDanmaku danmaku : mDanmakus) {
            long elapsed = now - danmaku.getTime();
            if (elapsed < 0 || elapsed >= durationOf(danmaku)) continue;
            View view = render(danmaku);
            int itemWidth = view != null ? view.getMeasuredWidth() : (int) mTextPaint.measureText(String.valueOf(danmaku.text));
            int itemHeight = view != null ? view.getMeasuredHeight() : (int) (mTextPaint.descent() - mTextPaint.ascent());
            float x = danmaku.getType() == BaseDanmaku.TYPE_SCROLL_RL
                    ? width - (float) elapsed / durationOf(danmaku) * (width + itemWidth)
                    : (width - itemWidth) / 2f;
            Integer line = mLines.get(danmaku);
            if (line == null) {
                line = freeLine(danmaku, itemHeight);
                if (line == null) continue;
                mLines.put(danmaku, line);
                mShown.add(danmaku);
                if (mCallback != null) mCallback.danmakuShown(danmaku);
            }
            float y = line * (itemHeight + (mContext == null ? 0 : mContext.getDanmakuMargin()));
            if (y + itemHeight > getHeight()) continue;
            canvas.save();
            canvas.translate(x, y);
            if (view != null) {
                view.draw(canvas);
            } else {
                drawText(canvas, danmaku);
            }
            canvas.restore();
        }
    }

    /** The first line where this danmaku does not run into the one before it, or null when none is free. */
    private Integer freeLine(BaseDanmaku danmaku, int itemHeight) {
        int maxLines = mContext == null ? 0 : mContext.getMaximumLines(danmaku.getType());
        int lineHeight = itemHeight + (mContext == null ? 0 : mContext.getDanmakuMargin());
        int fitLines = lineHeight <= 0 ? 1 : Math.max(1, getHeight() / lineHeight);
        int lines = maxLines > 0 ? Math.min(maxLines, fitLines) : fitLines;
        boolean preventOverlap = mContext != null && mContext.isPreventOverlapping(danmaku.getType());
        for (int line = 0; line < lines; line++) {
            if (!preventOverlap || lineIsClear(line, danmaku)) return line;
        }
        return preventOverlap ? null : 0;
    }

    private boolean lineIsClear(int line, BaseDanmaku incoming) {
        long now = mTimer.currMillisecond;
        int width = getWidth();
        for (Map.Entry<BaseDanmaku, Integer> entry : mLines.entrySet()) {
            if (entry.getValue() != line) continue;
            BaseDanmaku other = entry.getKey();
            if (other.getType() != incoming.getType()) continue;
            if (incoming.getType() != BaseDanmaku.TYPE_SCROLL_RL) return false;
            View view = other.tag instanceof ViewCacheStuffer.ViewHolder ? render(other) : null;
            int otherWidth = view != null ? view.getMeasuredWidth() : (int) mTextPaint.measureText(String.valueOf(other.text));
            float otherX = width - (float) (now - other.getTime()) / durationOf(other) * (width + otherWidth);
            if (otherX + otherWidth > width) return false;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private View render(BaseDanmaku danmaku) {
        BaseCacheStuffer stuffer = mContext == null ? null : mContext.getCacheStuffer();
        if (!(stuffer instanceof ViewCacheStuffer)) return null;
        ViewCacheStuffer viewStuffer = (ViewCacheStuffer) stuffer;
        ViewCacheStuffer.ViewHolder holder;
        if (danmaku.tag instanceof ViewCacheStuffer.ViewHolder) {
            holder = (ViewCacheStuffer.ViewHolder) danmaku.tag;
        } else {
            holder = viewStuffer.onCreateViewHolder(danmaku.getType());
            viewStuffer.onBindViewHolder(danmaku.getType(), holder, danmaku, mDisplayerConfig, mTextPaint);
            View view = holderView(holder);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            danmaku.setTag(holder);
        }
        return holderView(holder);
    }

    private static View holderView(ViewCacheStuffer.ViewHolder holder) {
        return holder.itemView;
    }

    private void drawText(Canvas canvas, BaseDanmaku danmaku) {
        String text = String.valueOf(danmaku.text);
        float baseline = -mTextPaint.ascent();
        if (mDisplayerConfig.danmakuStyle == IDisplayer.DANMAKU_STYLE_STROKEN) {
            int color = mTextPaint.getColor();
            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setStrokeWidth(3);
            mTextPaint.setColor(Color.BLACK);
            canvas.drawText(text, 0, baseline, mTextPaint);
            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setColor(color);
        }
        canvas.drawText(text, 0, baseline, mTextPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }
}
