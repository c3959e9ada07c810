/*
 * Hosts an Aliyun-based video player as a FrameLayout: an AliPlayerUtils wrapper drives a
 * SurfaceView while a VideoController overlay supplies the buttons, seek bars and banners. A
 * caller hands it a list of SubClassVideoBean through initVideo(list, title, subClassId). That
 * call picks the current entry, fills the overlay and may jump to a video with saved progress.
 * Every click is routed through one onClick dispatcher keyed on view ids. Playback callbacks show
 * the controls behind a 5-second auto-hide timer, offer a saved resume point, and move on to the
 * next video when one finishes. Resume points are kept as a JSON list of SavedVideoBean under the
 * "VIDEO" SharedPreferences key, matched by subClassId.
 */
package com.ixtanex.kangarooread.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.aliyun.player.IPlayer;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.get_campain.entity.SavedVideoBean;
import com.ixtanex.kangarooread.get_campain.entity.SubClassVideoBean;
import com.ixtanex.kangarooread.utils.AppUtil;
import com.ixtanex.kangarooread.utils.OnItemClickListener;
import com.ixtanex.kangarooread.utils.audio.MusicService;
import com.ixtanex.kangarooread.utils.popup.ChangeSpeedPopup;
import com.ixtanex.kangarooread.utils.sharedpreference.SpUtils;
import com.ixtanex.kangarooread.utils.video.AliPlayerUtils;
import com.ixtanex.kangarooread.utils.video.PlayerScreenMode;
import com.ixtanex.kangarooread.utils.video.Speed;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for first-frame rendering, playback completion and every overlay click,
 * so all the state below is changed only from these callbacks and the public methods.
 */
public class VideoPlayer extends FrameLayout implements IPlayer.OnRenderingStartListener, IPlayer.OnCompletionListener, View.OnClickListener {
    private AliPlayerUtils player;
    private SurfaceView mSurfaceView;
    private VideoController mVideoController;
    /**
     * Holds the requested mode. changeScreenMode flips it before the rotation happens, and
     * configurationChanged then reads it to rearrange the overlay.
     */
    private PlayerScreenMode playerScreenMode = PlayerScreenMode.SMALL_SCREEN;
    private Activity activity;
    private Speed playerSpeed = Speed.SPEED_1X;
    private String videoUrl = "";
    private String videoSize = "";
    private String courseTitle = "";
    /**
     * Key used to find this course's entry in the saved "VIDEO" progress list.
     */
    private int subClassId = 0;
    private List<SubClassVideoBean> videoList = new ArrayList<>();
    /**
     * Index into videoList of the entry whose url, cover, size and title are currently loaded into
     * the overlay.
     */
    private int currentVideoIndex = 0;
    /**
     * Null whenever no auto-hide is pending. startCloseControllerTimer only schedules when this is
     * null, so repeated calls never stack timers.
     */
    private Timer closeControllerTimer;
    /**
     * The landscape speed panel counts as open when its translationX is 0 and as closed when it is
     * shifted right by its own width.
     */
    private View mLandscapeChangeSpeedPopup;
    private ObjectAnimator translate;
    private View mLandscape1X, mLandscape15X, mLandscape2X;
    private OnVideoListener onVideoListener;


    public VideoPlayer(Context context) {
        super(context);
    }

    /**
     * Inflating from XML goes through this constructor, which builds the layout and wires the
     * player via init.
     */
    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Resolves the hosting Activity from a possibly wrapped context. When none is found,
     * initVideo() and the orientation code skip their work.
     */
    private Activity findActivity(Context context) {
        return ActivityUtils.getActivityByContext(context);
    }

    public void setOnVideoListener(OnVideoListener listener) {
        this.onVideoListener = listener;
    }

    /**
     * Order matters here: the surface and controller views must be looked up before AliPlayerUtils
     * is created on the surface and before initVideo() binds controller widgets to it.
     */
    private void init(Context mContext) {
        activity = findActivity(mContext);
        View mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_video_player, this, true);
        mSurfaceView = mRootView.findViewById(R.id.surfaceView);
        mVideoController = mRootView.findViewById(R.id.video_controller);
        player = new AliPlayerUtils(mSurfaceView);
        mLandscapeChangeSpeedPopup = mRootView.findViewById(R.id.ll_landscape_change_speed_popup);
        mLandscape1X = mRootView.findViewById(R.id.tv_1x);
        mLandscape15X = mRootView.findViewById(R.id.tv_1_5x);
        mLandscape2X = mRootView.findViewById(R.id.tv_2x);
        initVideo();

    }

    /**
     * Slides the landscape speed panel in (show) or out (hide) over 200 ms. The work is posted so
     * it runs after layout, when getWidth() is no longer 0 and the hide target is meaningful.
     */
    private void initAnimation(final boolean show) {
        mLandscapeChangeSpeedPopup.post(new Runnable() {
            @Override
            public void run() {
                int width = mLandscapeChangeSpeedPopup.getWidth();
                // For example, a panel 300 px wide animates to translationX 0 when shown and to
                // 300 when hidden, which puts it just past the right edge.
                translate = ObjectAnimator.ofFloat(mLandscapeChangeSpeedPopup, "translationX", show ? 0 : width);
                translate.setDuration(200);
                translate.setInterpolator(new LinearInterpolator());
                translate.setRepeatCount(0);
                translate.start();
                translate.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        // Once the panel is fully in, the landscape controller is hidden and its
                        // auto-hide timer cancelled, so only the panel stays on screen.
                        if (show) {
                            mVideoController.getLandscapeController().setVisibility(GONE);
                            stopCloseControllerTimer();
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds player-side widgets (portrait and landscape seek bars and elapsed-time labels) and
     * registers this view for clicks. All of it is skipped when no Activity was found.
     */
    private void initVideo() {
        if (activity != null) {
            player.bindPortraitVideoParent(this);
            // The window's decor view is handed over as the landscape parent, so full-screen
            // playback can cover the whole window instead of this view's bounds.
            player.bindLandscapeVideoParent((ViewGroup) activity.getWindow().getDecorView());
            player.bindSeekBar(this.mVideoController.getSeekBar());
            player.bindLandscapeSeekBar(mVideoController.getLandscapeSeekBar());
            player.bindCurrentDurationTextView(this.mVideoController.getCurrentDuration());
            player.bindLandscapeCurrentDurationTextView(this.mVideoController.getLandscapeCurrentDuration());
            player.setOnRenderingStartListener(this);
            player.setOnCompletionListener(this);

            this.mVideoController.getCoverLayout().setOnClickListener(this);
            this.mVideoController.getFullScreenBtn().setOnClickListener(this);
            this.mVideoController.getSmallScreenBtn().setOnClickListener(this);
            this.mVideoController.getPortraitPlayBtn().setOnClickListener(this);
            this.mVideoController.getLandscapePlayBtn().setOnClickListener(this);
            this.mVideoController.getPortraitSpeedUpBtn().setOnClickListener(this);
            this.mVideoController.getLandscapeSpeedUpBtn().setOnClickListener(this);
            this.mVideoController.getTitle().setOnClickListener(this);
            this.mVideoController.getReturnBackBtn().setOnClickListener(this);
            this.mVideoController.getCloseContinueLayoutBtn().setOnClickListener(this);

            mSurfaceView.setOnClickListener(this);

            mLandscape1X.setOnClickListener(this);
            mLandscape15X.setOnClickListener(this);
            mLandscape2X.setOnClickListener(this);

            // ClickUtils wraps this listener with a 1000 ms single-click debounce on the
            // full-screen and title views. A second tap within a second is dropped, which stops a
            // rapid double tap from toggling orientation twice.
            ClickUtils.applySingleDebouncing(mVideoController.getFullScreenBtn(), 1000, this);
            ClickUtils.applySingleDebouncing(mVideoController.getTitle(), 1000, this);
        }
    }

    /**
     * The order of steps is required: subClassId and videoList must be set before
     * getCurrentVideoIndex and scrollToPreviousVideo read them. An empty list makes initVideoData
     * throw on get(0).
     */
    public void initVideo(List<SubClassVideoBean> videoList, String courseTitle, int subClassId) {
        this.subClassId = subClassId;
        this.videoList = videoList;
        this.currentVideoIndex = getCurrentVideoIndex();
        setCourseTitle(courseTitle);
        initVideoData();
        scrollToPreviousVideo();
    }

    /**
     * Copies the entry at currentVideoIndex into the overlay. setVideoSize also refreshes the
     * mobile-data tip, which embeds that size.
     */
    private void initVideoData() {
        SubClassVideoBean video = videoList.get(currentVideoIndex);
        this.setCoverImage(video.getVideoCoverUrl());
        this.setVideoUrl(video.getVideoUrl());
        this.setVideoSize(video.getVideoSize());
        this.setLandscapeTitle(video.getVideoTitle());
    }

    /**
     * Finds the first list entry whose url equals the url the player already holds, so a re-init
     * while a video is loaded keeps it selected. For example, with list [a, b, c] and the player
     * on b the result is 1; an unmatched or unset player url gives 0.
     */
    public int getCurrentVideoIndex() {
        SubClassVideoBean video = CollectionUtils.find(videoList, new CollectionUtils.Predicate<SubClassVideoBean>() {
            @Override
            public boolean evaluate(SubClassVideoBean itemCapture) {
                return itemCapture.getVideoUrl().equals(player.getVideoUrl());
            }
        });
        if (video != null) {
            int currentVideoIndex = videoList.indexOf(video);
            return currentVideoIndex == -1 ? 0 : currentVideoIndex;
        }
        return 0;
    }

    private void setLandscapeTitle(String title) {
        this.mVideoController.getTitle().setText(title);
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
        this.mVideoController.setTitle(courseTitle);
    }

    public String getVideoSize() {
        return videoSize;
    }

    /**
     * The tip text includes the size, so it is recomputed on every change.
     */
    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
        setWifiStatus();
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setCoverImage(String coverPath) {
        this.mVideoController.setCoverImage(coverPath);
    }

    /**
     * Checks the network only at call time. On Wi-Fi the tip is cleared; otherwise it shows a data
     * warning that includes videoSize.
     */
    private void setWifiStatus() {
        if (NetworkUtils.isWifiConnected()) {
            this.mVideoController.setWifiTip("");
        } else {
            this.mVideoController.setWifiTip("当前非WIFI环境，预计耗费" + this.videoSize + "流量");
        }
    }

    /**
     * Only flips the mode and requests a new orientation. Moving the surface and swapping
     * controllers happens later in configurationChanged, once the rotation has been applied.
     */
    private void changeScreenMode() {
        if (activity != null) {
            if (playerScreenMode == PlayerScreenMode.SMALL_SCREEN) {
                playerScreenMode = PlayerScreenMode.FULL_SCREEN;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                playerScreenMode = PlayerScreenMode.SMALL_SCREEN;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Syncs the panel's highlighted option to the player's actual speed before sliding it in.
     */
    private void showLandscapeChangeSpeedPopup() {
        changeSpeed(player.getSpeed());
        initAnimation(true);
    }

    private void hideLandscapeChangeSpeedPopup() {
        initAnimation(false);
    }

    /**
     * Uses exact float comparison: 1f and 1.5f pick their own options, and every other value
     * highlights 2x. For example, a speed of 1.25 would mark 2x. The controller's speed label is
     * updated in every case.
     */
    private void changeSpeed(float speed) {
        if (speed == 1f) {
            mLandscape1X.setSelected(true);
            mLandscape15X.setSelected(false);
            mLandscape2X.setSelected(false);
        } else if (speed == 1.5f) {
            mLandscape1X.setSelected(false);
            mLandscape15X.setSelected(true);
            mLandscape2X.setSelected(false);
        } else {
            mLandscape1X.setSelected(false);
            mLandscape15X.setSelected(false);
            mLandscape2X.setSelected(true);
        }
        mVideoController.changeSpeedUp(speed);
    }

    /**
     * Seeks to the saved position, shows the continue banner and starts the player's timer that
     * closes it. For example, a saved 65000 is passed as int 65000 to parseVideoTime for the
     * banner text; the value comes from an int field, so parseInt cannot overflow here.
     */
    private void setContinueLayout(Long position) {
        player.seekTo(position);
        player.startCloseContinueToastTimer(this.mVideoController.getContinueLayout());
        this.mVideoController.getContinueLayout().setVisibility(View.VISIBLE);
        this.mVideoController.setContinueTime(AppUtil.parseVideoTime(Integer.parseInt(position.toString())));
    }

    /**
     * Teardown for the host: stops the banner timer first so it cannot fire against a released
     * player.
     */
    public void destroy() {
        player.stopCloseContinueToastTimer();
        player.releaseVideo();
    }

    /**
     * Returns the overlay to its pre-play state: banner and both controllers hidden, cover shown.
     * A later cover tap therefore starts fresh. The data tip is refreshed because the network may
     * have changed during playback.
     */
    public void stop() {
        player.stopVideo();
        player.stopCloseContinueToastTimer();
        setWifiStatus();
        stopCloseControllerTimer();
        this.mVideoController.getContinueLayout().setVisibility(View.GONE);
        this.mVideoController.getPortraitController().setVisibility(View.GONE);
        this.mVideoController.getLandscapeController().setVisibility(View.GONE);
        this.mVideoController.getCoverLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while playing, and resume only while paused, so the play button toggle stays
     * matched to the real player state.
     */
    public void pause() {
        if (player.isPlayerPlaying()) {
            player.pause();
            this.mVideoController.changePlayBtn();
        }
    }

    public void resume() {
        if (player.isPlayerPause()) {
            player.resume();
            this.mVideoController.changePlayBtn();
        }
    }

    private void startCloseControllerTimer() {
        if (closeControllerTimer == null) {
            closeControllerTimer = new Timer();
            // Hide the controller after 5 seconds; the timer cancels itself on first run
            closeControllerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on a background thread, so the view changes are posted to the
                    // UI thread. Which controller gets hidden is decided by the mode at firing
                    // time, not at scheduling time.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (playerScreenMode == PlayerScreenMode.SMALL_SCREEN) {
                                mVideoController.getPortraitController().setVisibility(GONE);
                            } else {
                                mVideoController.getLandscapeController().setVisibility(GONE);
                            }
                            stopCloseControllerTimer();
                        }
                    });
                }
            }, 5000, 1);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so the field is cleared and the next
     * start builds a new Timer.
     */
    private void stopCloseControllerTimer() {
        if (closeControllerTimer != null) {
            closeControllerTimer.cancel();
            closeControllerTimer = null;
        }
    }

    /**
     * Indices at or beyond the list size are ignored. Playback is started by simulating a cover
     * tap, so it takes the same path as a user tap (spinner, music pause, listener call).
     */
    public void playVideo(int currentVideoIndex) {
        if (currentVideoIndex < videoList.size()) {
            this.currentVideoIndex = currentVideoIndex;
            initVideoData();
            this.mVideoController.getCoverLayout().callOnClick();
        }
    }

    /**
     * On the last entry nothing happens. For example, with 3 videos and index 2, 3 < 3 is false,
     * so the player stays on the cover after stop().
     */
    private void playNextVideo() {
        if (this.currentVideoIndex + 1 < videoList.size()) {
            playVideo(++this.currentVideoIndex);
        }
    }

    /**
     * Popup rows 0, 1 and 2 map to 1x, 1.5x and 2x; any other position changes nothing. The
     * player's current speed is passed in so the popup can mark it.
     */
    private void showChangePortraitSpeedPopup() {
        ChangeSpeedPopup changeSpeedPopup = new ChangeSpeedPopup(activity, player.getSpeed(), new OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                switch (position) {
                    case 0:
                        player.setSpeed(1f);
                        mVideoController.changeSpeedUp(1f);
                        break;
                    case 1:
                        player.setSpeed(1.5f);
                        mVideoController.changeSpeedUp(1.5f);
                        break;
                    case 2:
                        player.setSpeed(2f);
                        mVideoController.changeSpeedUp(2f);
                        break;
                }
            }
        });

        changeSpeedPopup.showPopupWindow();
    }

    /**
     * Runs on the first rendered frame, when the duration is known. That is why both seek bar
     * maxima and total-time labels are set here, along with hiding the loading spinner.
     */
    @Override
    public void onRenderingStart() {
        mVideoController.changePlayBtn(false);
        mVideoController.getSeekBar().setMax(player.getDuration());
        mVideoController.getLandscapeSeekBar().setMax(player.getDuration());
        mVideoController.getTotalDuration().setText(AppUtil.parseVideoTime(player.getDuration()));
        mVideoController.getLandscapeTotalDuration().setText(AppUtil.parseVideoTime(player.getDuration()));
        mVideoController.getProgressbar().setVisibility(GONE);
        // Shows only the controller that matches the current mode, then arms the 5-second
        // auto-hide.
        if (playerScreenMode == PlayerScreenMode.SMALL_SCREEN)
            mVideoController.getPortraitController().setVisibility(VISIBLE);
        else
            mVideoController.getLandscapeController().setVisibility(VISIBLE);
        startCloseControllerTimer();

        // A saved resume point for this course is checked on every render start, so the continue
        // banner can appear each time playback begins.
        getPreviousVideoDuration();
    }

    /**
     * Order: reset the overlay, drop this course's saved position because the video finished, then
     * start the next entry if there is one.
     */
    @Override
    public void onCompletion() {
        stop();
        removeSavedVideo();
        playNextVideo();
    }

    /**
     * Expects the host Activity to forward its configuration changes here. The timer is stopped
     * before being restarted so the controller for the new mode gets a full 5 seconds.
     */
    public void configurationChanged(Configuration newConfig) {
        if (activity != null) {
            this.player.changeScreenMode(activity);
            stopCloseControllerTimer();
            if (playerScreenMode == PlayerScreenMode.SMALL_SCREEN) {
                mVideoController.getPortraitController().setVisibility(VISIBLE);
                mVideoController.getLandscapeController().setVisibility(GONE);
                // The continue banner sits 66 dp above the bottom in portrait and 100 dp in
                // landscape, clearing the taller landscape controller.
                AppUtil.setViewMargin(mVideoController.getContinueLayout(), ConvertUtils.dp2px(48), 0, 0, ConvertUtils.dp2px(66));
            } else {
                mVideoController.getPortraitController().setVisibility(GONE);
                mVideoController.getLandscapeController().setVisibility(VISIBLE);
                AppUtil.setViewMargin(mVideoController.getContinueLayout(), ConvertUtils.dp2px(48), 0, 0, ConvertUtils.dp2px(100));
            }
            startCloseControllerTimer();
        }
    }

    /**
     * Dispatches on view id, so every listened view needs a distinct id; only the first matching
     * branch runs.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == this.mVideoController.getCoverLayout().getId()) {
            // An empty url shows a toast instead of playing. Otherwise the background music
            // service is paused so the two audio streams do not overlap, and the listener is told
            // after play is requested.
            if (!getVideoUrl().isEmpty()) {
                this.mVideoController.getProgressbar().setVisibility(VISIBLE);
                this.mVideoController.getCoverLayout().setVisibility(GONE);
                MusicService.getInstance().pause();
                player.playVideo(getVideoUrl());
                if (onVideoListener != null) {
                    onVideoListener.OnVideoStartPrepare(getVideoUrl());
                }
            } else {
                AppUtil.showShort("请设置播放地址");
            }

        } else if (v.getId() == this.mVideoController.getFullScreenBtn().getId()) {
            // Full-screen only acts from small screen, and small-screen only from full screen, so
            // a stray tap cannot toggle the wrong way.
            if (playerScreenMode == PlayerScreenMode.SMALL_SCREEN)
                changeScreenMode();
        } else if (v.getId() == this.mVideoController.getSmallScreenBtn().getId()) {
            if (playerScreenMode == PlayerScreenMode.FULL_SCREEN)
                changeScreenMode();
        } else if (v.getId() == this.mVideoController.getTitle().getId()) {
            // In full screen the title works as a back button, going through onBackPressed so an
            // open speed panel is closed first.
            if (playerScreenMode == PlayerScreenMode.FULL_SCREEN)
                onBackPressed();
        } else if (v.getId() == this.mVideoController.getPortraitPlayBtn().getId() || v.getId() == this.mVideoController.getLandscapePlayBtn().getId()) {
            // Taps are ignored while preparing. Idle starts playback through the cover path,
            // paused resumes, and anything else pauses; the button icon is then toggled.
            if (player.isPlayerPrepare()) {
                return;
            }
            if (player.isPlayerIdle()) {
                this.mVideoController.getCoverLayout().callOnClick();
            } else if (player.isPlayerPause()) {
                player.resume();
            } else {
                player.pause();
            }
            this.mVideoController.changePlayBtn();
        } else if (v.getId() == mSurfaceView.getId()) {
            // A surface tap toggles the current mode's controller and arms or cancels the
            // auto-hide to match.
            if (playerScreenMode == PlayerScreenMode.SMALL_SCREEN) {
                if (this.mVideoController.getPortraitController().isShown()) {
                    this.mVideoController.getPortraitController().setVisibility(GONE);
                    stopCloseControllerTimer();
                } else {
                    this.mVideoController.getPortraitController().setVisibility(VISIBLE);
                    startCloseControllerTimer();
                }
            } else {
                // In landscape, a tap while the speed panel is open only closes the panel and
                // leaves the controller alone.
                if (mLandscapeChangeSpeedPopup.getTranslationX() == 0) {
                    hideLandscapeChangeSpeedPopup();
                    return;
                }

                if (this.mVideoController.getLandscapeController().isShown()) {
                    this.mVideoController.getLandscapeController().setVisibility(GONE);
                    stopCloseControllerTimer();
                } else {
                    this.mVideoController.getLandscapeController().setVisibility(VISIBLE);
                    startCloseControllerTimer();
                }
            }

        } else if (v.getId() == this.mVideoController.getPortraitSpeedUpBtn().getId()) {
            showChangePortraitSpeedPopup();
        } else if (v.getId() == this.mVideoController.getLandscapeSpeedUpBtn().getId()) {
            showLandscapeChangeSpeedPopup();
        } else if (v.getId() == this.mVideoController.getReturnBackBtn().getId()) {
            // Restarts from the beginning instead of resuming, and hides the banner. The saved
            // entry itself is left in place.
            player.seekTo(0L);
            this.mVideoController.getContinueLayout().setVisibility(GONE);
        } else if (v.getId() == this.mVideoController.getCloseContinueLayoutBtn().getId()) {
            this.mVideoController.getContinueLayout().setVisibility(GONE);
        } else if (v.getId() == mLandscape1X.getId()) {
            // Each landscape speed option applies the speed, moves the highlight and slides the
            // panel out.
            player.setSpeed(1f);
            changeSpeed(1f);
            hideLandscapeChangeSpeedPopup();
        } else if (v.getId() == mLandscape15X.getId()) {
            player.setSpeed(1.5f);
            changeSpeed(1.5f);
            hideLandscapeChangeSpeedPopup();
        } else if (v.getId() == mLandscape2X.getId()) {
            player.setSpeed(2f);
            changeSpeed(2f);
            hideLandscapeChangeSpeedPopup();
        }
    }

    /**
     * Returns true when the back press was used: in full screen it closes an open speed panel or
     * else leaves full screen. In portrait it records or clears progress and returns false so the
     * host carries on with its own back handling.
     */
    public boolean onBackPressed() {
        if (playerScreenMode == PlayerScreenMode.FULL_SCREEN) {
            if (mLandscapeChangeSpeedPopup.getTranslationX() == 0) {
                hideLandscapeChangeSpeedPopup();
            } else {
                changeScreenMode();
            }
            return true;
        } else {
            // Progress is touched only when a url is set and playback has moved past 0.
            if (!videoUrl.isEmpty() && player.getCurrentDuration() != 0) {
                // Remember the position only if more than 5 seconds remain
                if (!player.isPlayerIdle() && player.getCurrentDuration() < player.getDuration() - 5000) {
                    // For example, with a 600000 ms video, a position of 300000 is saved, while
                    // 596000 is not below 595000, so the entry is removed instead.
                    savePreviousVideoDuration();
                } else {
                    removeSavedVideo();
                }
            }
        }
        return false;
    }

    /**
     * removeSavedVideo returns the stored list minus this course's old entry, so appending keeps
     * one fresh entry per course. The url is taken from the player, not from videoUrl.
     */
    private void savePreviousVideoDuration() {
        List<SavedVideoBean> videoList = removeSavedVideo();
        videoList.add(new SavedVideoBean(player.getVideoUrl(), player.getCurrentDuration(), subClassId));
        String videoListString = JSON.toJSONString(videoList);
        SpUtils.putString(this.getContext(), "VIDEO", videoListString);
    }

    /**
     * Reads the stored list, removes the first entry with this subClassId and rewrites preferences
     * only when something was removed. Unparseable JSON deletes the key, and the method then
     * returns an empty list. The list is returned either way so callers can extend it.
     */
    private List<SavedVideoBean> removeSavedVideo() {
        List<SavedVideoBean> videoList = new ArrayList<>();
        String videoStartList = SpUtils.getString(this.getContext(), "VIDEO", "");
        if (!videoStartList.isEmpty()) {
            try {
                videoList = JSONArray.parseArray(videoStartList, SavedVideoBean.class);
                SavedVideoBean video = CollectionUtils.find(videoList, new CollectionUtils.Predicate<SavedVideoBean>() {
                    @Override
                    public boolean evaluate(SavedVideoBean itemCapture) {
                        return itemCapture.getSubClassId() == subClassId;
                    }
                });
                if (video != null) {
                    videoList.remove(video);
                    String videoListString = JSON.toJSONString(videoList);
                    SpUtils.putString(this.getContext(), "VIDEO", videoListString);
                }
            } catch (Exception e) {
                SpUtils.deleShare(this.getContext(), "VIDEO");
            }
        }
        return videoList;
    }

    /**
     * Finds this course's saved entry, then the list entry with the same url, and makes it current
     * so the overlay shows it. The listener receives the index, for example 1 when b is saved and
     * the list is [a, b, c]. No seek happens here; the position is applied when rendering starts.
     */
    private void scrollToPreviousVideo() {
        String videoStartList = SpUtils.getString(this.getContext(), "VIDEO", "");
        if (!videoStartList.isEmpty()) {
            try {
                List<SavedVideoBean> videoList = JSONArray.parseArray(videoStartList, SavedVideoBean.class);
                final SavedVideoBean video = CollectionUtils.find(videoList, new CollectionUtils.Predicate<SavedVideoBean>() {
                    @Override
                    public boolean evaluate(SavedVideoBean itemCapture) {
                        return itemCapture.getSubClassId() == subClassId;
                    }
                });
                if (video != null) {
                    SubClassVideoBean videoBean = CollectionUtils.find(this.videoList, new CollectionUtils.Predicate<SubClassVideoBean>() {
                        @Override
                        public boolean evaluate(SubClassVideoBean itemCapture) {
                            return itemCapture.getVideoUrl().equals(video.getUrl());
                        }
                    });
                    if (videoBean != null) {
                        int index = this.videoList.indexOf(videoBean);
                        if (index != -1) {
                            this.currentVideoIndex = index;
                            initVideoData();
                            if (onVideoListener != null) {
                                onVideoListener.OnScrollToPreviousWatchedVideo(index);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SpUtils.deleShare(this.getContext(), "VIDEO");
            }
        }
    }

    /**
     * Applies a saved position only when it belongs to the url now playing and is non-zero. If the
     * entry points at a different video of this course, it is dropped because the user chose
     * another video. Corrupt data clears the key.
     */
    private void getPreviousVideoDuration() {
        String videoStartList = SpUtils.getString(this.getContext(), "VIDEO", "");
        if (!videoStartList.isEmpty()) {
            try {
                List<SavedVideoBean> videoList = JSONArray.parseArray(videoStartList, SavedVideoBean.class);
                SavedVideoBean video = CollectionUtils.find(videoList, new CollectionUtils.Predicate<SavedVideoBean>() {
                    @Override
                    public boolean evaluate(SavedVideoBean itemCapture) {
                        return itemCapture.getSubClassId() == subClassId;
                    }
                });
                if (video != null) {
                    if (player.getVideoUrl().equals(video.getUrl())) {
                        int videoDuration = video.getDuration();
                        if (videoDuration != 0) {
                            setContinueLayout((long) videoDuration);
                        }
                    } else {
                        removeSavedVideo();
                    }
                }
            } catch (Exception e) {
                SpUtils.deleShare(this.getContext(), "VIDEO");
            }
        }
    }


    /**
     * Callbacks for the hosting screen: the index of a video restored from saved progress, and the
     * url whose playback was just requested from the cover.
     */
    public interface OnVideoListener {
        void OnScrollToPreviousWatchedVideo(int position);

        void OnVideoStartPrepare(String videoUrl);
    }
}
