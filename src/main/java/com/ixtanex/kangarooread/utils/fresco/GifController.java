/*
 * Sets up a SimpleDraweeView to play an animated image through Fresco and track its playback,
 * configured in chained-builder style: set the view and source, an optional listener, a loop limit
 * and the replay flag, then call showGif or showGifOnce. Each show call builds a new controller.
 * Once the final image is set, that controller's listener attaches an animation listener to the
 * drawable and may start it. showGif counts repeats in currentCount and stops when the count
 * reaches loopCount; showGifOnce stops after one loop duration and hides the view. The hasShow
 * flag is shared by both methods, so after the first animated display nothing starts again unless
 * visibleShowAgain is set.
 */
package com.ixtanex.kangarooread.utils.fresco;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.BaseAnimationListener;
import com.ixtanex.kangarooread.utils.Logs;

public class GifController {

    /**
     * Target view. Both show methods do nothing while it is null.
     */
    private SimpleDraweeView view;
    /**
     * Source set by either setGif overload. Both show methods do nothing while it is null.
     */
    private Uri             uri;
    /**
     * Optional. Every callback checks it for null before calling it.
     */
    private GifListener     listener;
    /**
     * 播放次数，重复次数达到该值时停止
     */
    private int             loopCount        = -1;
    /**
     * 当前循环次数
     */
    private int             currentCount     = 0;
    /**
     * 已显示过后是否再次播放
     */
    private boolean         visibleShowAgain = false;

    /**
     * 是否显示过
     */
    private boolean hasShow = false;

    public GifController() {
    }

    public GifController setView(SimpleDraweeView view) {
        this.view = view;
        return this;
    }


    public GifController setGif(int resource) {
        // Builds a URI with the "res" scheme and the resource id as its path, for Fresco to load
        // an Android resource by id.
        uri = new Uri.Builder().scheme("res").path(String.valueOf(resource)).build();
        return this;
    }

    public GifController setGif(String resource) {
        // The string is parsed without any check, so it must already be a complete URI that Fresco
        // can fetch.
        uri = Uri.parse(resource);
        return this;
    }

    public GifController setListener(GifListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置播放次数
     *
     * @param loopCount 重复次数达到该值时停止播放
     */
    public GifController setLoopCount(int loopCount) {
        // Only showGif compares this against currentCount; showGifOnce ignores it. With the
        // default of -1, the first repeat gives currentCount 1, and 1 >= -1 stops playback, so
        // showGif plays just past one loop unless a larger value is set.
        this.loopCount = loopCount;
        return this;
    }

    public GifController setVisibleShowAgain(boolean visibleShowAgain) {
        // When false, the animation starts only for the first animated final image this instance
        // sees; later show calls display the drawable without starting it.
        this.visibleShowAgain = visibleShowAgain;
        return this;
    }


    public void showGif(Context context) {
        if (view != null && uri != null && context != null) {
            // Fresco must be initialized before a controller builder can be obtained. The check
            // lets showGif run before the app has set Fresco up, without initializing it a second
            // time.
            if (!Fresco.hasBeenInitialized()) {
                Fresco.initialize(context);
            }
            // Auto-play is not configured on this builder; playback is started explicitly in the
            // callback below, gated by hasShow and visibleShowAgain.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                                        .setUri(uri)
                                                        .setControllerListener(
                                                                new BaseControllerListener<Object>() {
                                                                    @Override
                                                                    public void onFinalImageSet(
                                                                            String id,
                                                                            @Nullable Object imageInfo,
                                                                            @Nullable final Animatable anim) {
                                                                        // anim is null when the final image is not animated.
                                                                        // In that case nothing is started and hasShow stays
                                                                        // unchanged.
                                                                        if (anim != null) {// 如果加载成功
                                                                            // If the drawable is some other Animatable, the cast
                                                                            // throws; the throwable is caught and logged below,
                                                                            // and the start that follows still runs, just
                                                                            // without counting or callbacks.
                                                                            try {
                                                                                ((AnimatedDrawable2) anim).setAnimationListener(
                                                                                        new BaseAnimationListener() {

                                                                                            /**
                                                                                             * 开始播放时执行
                                                                                             *
                                                                                             * @param drawable the {@link AnimatedDrawable2} that has started.
                                                                                             */
                                                                                            @Override
                                                                                            public void onAnimationStart(
                                                                                                    AnimatedDrawable2 drawable) {
                                                                                                if (listener != null) {
                                                                                                    listener.onStart(anim);
                                                                                                }
                                                                                            }

                                                                                            /**
                                                                                             * 播放结束时执行
                                                                                             *
                                                                                             * @param drawable The AnimatedDrawable2 that has stopped animation.
                                                                                             */
                                                                                            @Override
                                                                                            public void onAnimationStop(
                                                                                                    AnimatedDrawable2 drawable) {
                                                                                                // Resetting on stop makes the next start count its
                                                                                                // repeats from zero again.
                                                                                                currentCount = 0;
                                                                                                if (listener != null) {
                                                                                                    listener.onStop(anim);
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onAnimationRepeat(
                                                                                                    AnimatedDrawable2 drawable) {
                                                                                                // The count is incremented before the listener call,
                                                                                                // so onRepeat receives 1 for the first repeat. With
                                                                                                // loopCount 3, the third repeat makes currentCount 3
                                                                                                // and the stop below fires.
                                                                                                currentCount++;
                                                                                                if (listener != null) {
                                                                                                    listener.onRepeat(anim,
                                                                                                                      currentCount);
                                                                                                }
                                                                                                if (currentCount >= loopCount) {
                                                                                                    anim.stop();
                                                                                                }
                                                                                            }

                                                                                        });
                                                                            } catch (Throwable e) {
                                                                                // Only the throwable's message is logged; the stack
                                                                                // trace is dropped.
                                                                                Logs.e("gif",
                                                                                       e.getMessage());
                                                                            }
                                                                            // The first animated display always starts. After
                                                                            // that, playback starts only if visibleShowAgain is
                                                                            // true.
                                                                            if (!hasShow || visibleShowAgain) {
                                                                                anim.start();
                                                                            }
                                                                            // Set after any animated final image, whether or not
                                                                            // it was started, and read by showGifOnce too, so
                                                                            // the two methods share one first-display state.
                                                                            hasShow = true;
                                                                        }
                                                                    }
                                                                })
                                                        .build();
            // Setting a new controller makes the view load uri again; the listener above fires
            // when that load delivers its final image.
            view.setController(controller);
        }
    }

    /**
     * Follows the same flow as showGif, except that it plays a single loop, stops and hides the
     * view, and it does not use loopCount.
     */
    public void showGifOnce(Context context) {
        if (view != null && uri != null && context != null) {
            if (!Fresco.hasBeenInitialized()) {
                Fresco.initialize(context);
            }
            // Auto-play is turned off, so the gated start below is the only thing that begins
            // playback, and the view becomes visible at the same moment.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                                        .setUri(uri)
                                                        .setAutoPlayAnimations(false)
                                                        .setControllerListener(
                                                                new BaseControllerListener<Object>() {
                                                                    @Override
                                                                    public void onFinalImageSet(
                                                                            String id,
                                                                            @Nullable Object imageInfo,
                                                                            @Nullable final Animatable anim) {
                                                                        if (anim != null) {// 如果加载成功
                                                                            try {
                                                                                ((AnimatedDrawable2) anim).setAnimationListener(
                                                                                        new BaseAnimationListener() {

                                                                                            /**
                                                                                             * 开始播放时执行，播放一轮后停止并隐藏
                                                                                             *
                                                                                             * @param drawable the {@link AnimatedDrawable2} that has started.
                                                                                             */
                                                                                            @Override
                                                                                            public void onAnimationStart(
                                                                                                    AnimatedDrawable2 drawable) {
                                                                                                // One pass through all frames takes this long. It is
                                                                                                // used as the delay before stopping, which limits
                                                                                                // playback to a single loop.
                                                                                                long loopDurationMs = drawable.getLoopDurationMs();
                                                                                                Logs.loge("gif", "getLoopDurationMs:" + loopDurationMs);

                                                                                                // Posting to the main looper keeps stop and
                                                                                                // setVisibility on the UI thread. The runnable runs
                                                                                                // once the delay has passed, whether or not playback
                                                                                                // has already stopped, and hides the view either
                                                                                                // way.
                                                                                                new Handler(
                                                                                                        Looper.getMainLooper()).postDelayed(
                                                                                                        new Runnable() {
                                                                                                            @Override
                                                                                                            public void run() {
                                                                                                                anim.stop();
                                                                                                                view.setVisibility(
                                                                                                                        View.GONE);
                                                                                                            }
                                                                                                        }, loopDurationMs);
                                                                                                if (listener != null) {
                                                                                                    listener.onStart(anim);
                                                                                                }
                                                                                            }

                                                                                            /**
                                                                                             * 播放结束时执行
                                                                                             *
                                                                                             * @param drawable The AnimatedDrawable2 that has stopped animation.
                                                                                             */
                                                                                            @Override
                                                                                            public void onAnimationStop(
                                                                                                    AnimatedDrawable2 drawable) {
                                                                                                if (listener != null) {
                                                                                                    listener.onStop(anim);
                                                                                                }
                                                                                            }

                                                                                            @Override
                                                                                            public void onAnimationRepeat(
                                                                                                    AnimatedDrawable2 drawable) {
                                                                                                // This path neither increments nor resets
                                                                                                // currentCount, so the value reported is whatever
                                                                                                // the field holds: zero unless showGif has counted
                                                                                                // repeats on this instance.
                                                                                                if (listener != null) {
                                                                                                    listener.onRepeat(anim,
                                                                                                                      currentCount);
                                                                                                }
                                                                                            }

                                                                                        });
                                                                            } catch (Throwable e) {
                                                                                Logs.e("gif",
                                                                                       e.getMessage());
                                                                            }
                                                                            // The view is made visible only when playback starts
                                                                            // here. If a replay is skipped, visibility is left
                                                                            // as it was, which may still be GONE from an earlier
                                                                            // run.
                                                                            if (!hasShow || visibleShowAgain) {
                                                                                anim.start();
                                                                                view.setVisibility(
                                                                                        View.VISIBLE);
                                                                            }
                                                                            // Shared with showGif. Once set, later calls to
                                                                            // either method need visibleShowAgain to play again.
                                                                            hasShow = true;
                                                                        }
                                                                    }
                                                                })
                                                        .build();
            // Replacing the controller starts a fresh load of uri. The view stays in whatever
            // visibility state it is in until the callback above runs.
            view.setController(controller);
        }
    }

    /**
     * Each callback receives the Animatable the listener was attached to, so a caller can stop or
     * restart playback itself. All three methods are abstract, so a subclass must implement each
     * one.
     */
    public static abstract class GifListener {

        public abstract void onStart(Animatable animatable);

        public abstract void onStop(Animatable animatable);

        /**
         * In showGif, currentCycleLoop counts repeats starting from 1.
         */
        public abstract void onRepeat(Animatable animatable,
                                      int currentCycleLoop);

    }

}
