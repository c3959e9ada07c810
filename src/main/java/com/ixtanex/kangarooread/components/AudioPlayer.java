/*
 * Wraps the shared MusicService player in a view with cover, title, seek bar, speed and 15 s skip
 * buttons, plus a horizontal row list when there is more than one SubClassAudioBean.
 * initAudio(list, ...) picks the current index by matching each item's audio URL against the
 * service's media path. initAudioData then pushes the list status, duration and URL into the
 * widgets. The view registers itself as the service's state and progress listener in init and
 * clears both on detach, so service callbacks (onPrepared, onProgress, onCompletion,
 * onBufferingUpdate) drive the UI. The speed, skip and seek-bar handlers act only while the
 * service's media path belongs to this view's list.
 */
package com.ixtanex.kangarooread.components;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.course.entity.AudioBean;
import com.ixtanex.kangarooread.get_campain.adapter.SubClassListAdapter;
import com.ixtanex.kangarooread.get_campain.entity.GetCourseDetailBean;
import com.ixtanex.kangarooread.get_campain.entity.SubClassAudioBean;
import com.ixtanex.kangarooread.utils.AudioNotificationUtils;
import com.ixtanex.kangarooread.utils.OnAudioStateChangeListener;
import com.ixtanex.kangarooread.utils.OnItemClickListener;
import com.ixtanex.kangarooread.utils.OnProgressUpdateListener;
import com.ixtanex.kangarooread.utils.audio.MusicService;
import com.ixtanex.kangarooread.utils.date.DateUtils;
import com.ixtanex.kangarooread.utils.popup.ChangeSpeedPopup;
import com.ixtanex.kangarooread.utils.video.Speed;
import com.ixtanex.kangarooread.utils.video.VideoStatus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放器
 */
public class AudioPlayer<T> extends FrameLayout implements OnAudioStateChangeListener, View.OnClickListener,
    SeekBar.OnSeekBarChangeListener, OnProgressUpdateListener, BaseQuickAdapter.OnItemClickListener {

  /**
   * Spins the cover once per 10 seconds without end; on pause it is paused rather than cancelled,
   * so it resumes from its current angle.
   */
  private ObjectAnimator rotate;
  private SimpleDraweeView mCoverImage;
  private TextView mTitle;
  private TextView mTotalDuration;
  private TextView mCurrentDuration;
  private ImageView mPlayBtn;
  private ImageView mSpeedUp;
  //快退15s
  private View mPrevious15s;
  //快进15s
  private View mNext15s;
  private SeekBar mSeekBar;
  /**
   * One of three speed steps, kept in line with the service by getSpeed and both setSpeed
   * overloads.
   */
  private Speed playerSpeed = Speed.SPEED_1X;
  /**
   * Its playing, paused, preparing, hasPlayed and media-path state decide what each control here
   * does.
   */
  private MusicService audioPlayer = MusicService.getInstance();
  private String audioUrl = "";
  private String audioTitle = "";
  /**
   * Whole seconds; the seek bar works in milliseconds, so setDuration and onBufferingUpdate scale
   * this by 1000.
   */
  private int duration = 0;
  private List<SubClassAudioBean> audioList = new ArrayList<>();
  /**
   * Row shown as current; moved by initAudio, list taps and completion, and passed to the service
   * in setAudioPlayerDatas.
   */
  private int currentAudioIndex = 0;
  private RecyclerView mAudioList;
  private SubClassListAdapter adapter;
  private int subClassId = 0;
  private int campId = 0;
  //100 为口语评测，其余类型按普通音频处理
  private int audioType = 0;
  private Activity activity;
  /**
   * startService and the speed popup run only while this reference still returns the host
   * activity.
   */
  private SoftReference<Activity> softReference;
  /**
   * Shown when a fresh source is requested in onClick and hidden again in onPrepared.
   */
  private View mAudioLoading;

  public AudioPlayer(Context context) {
    super(context);
    init(context);
  }

  public AudioPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public AudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private Activity findActivity(Context context) {
    return ActivityUtils.getActivityByContext(context);
  }

  /**
   * Views must be found before initAudio runs, because it attaches click listeners to them and
   * builds the rotation on mCoverImage.
   */
  private void init(Context context) {
    activity = findActivity(context);
    softReference = new SoftReference<>(activity);
    adapter = new SubClassListAdapter();
    View view = LayoutInflater.from(context).inflate(R.layout.layout_audio_player, this, true);
    mCoverImage = (SimpleDraweeView) view.findViewById(R.id.sd_cover_img);
    mTitle = (TextView) view.findViewById(R.id.tv_title);
    mCurrentDuration = (TextView) view.findViewById(R.id.tv_current_duration);
    mTotalDuration = (TextView) view.findViewById(R.id.tv_total_duration);
    mSpeedUp = (ImageView) view.findViewById(R.id.iv_speed_up);
    mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
    mPlayBtn = (ImageView) view.findViewById(R.id.iv_play);
    mPrevious15s = view.findViewById(R.id.iv_previous_15s);
    mNext15s = view.findViewById(R.id.iv_next_15s);
    mAudioList = (RecyclerView) view.findViewById(R.id.rv_audio_list);
    mAudioLoading = view.findViewById(R.id.video_loading);
    initAudio();
    initSpeedUp();
  }

  public int getSubClassId() {
    return subClassId;
  }

  /**
   * 设置音频所属课程的课程id
   */
  public void setSubClassId(int subClassId) {
    this.subClassId = subClassId;
  }

  public int getCampId() {
    return campId;
  }

  /**
   * 设置音频所属课程的营期id
   */
  public void setCampId(int campId) {
    this.campId = campId;
  }

  public int getAudioType() {
    return audioType;
  }

  /**
   * 设置音频所属课程类型
   */
  public void setAudioType(int audioType) {
    this.audioType = audioType;
  }

  public int getDuration() {
    return duration;
  }

  /**
   * 设置音频的总时长
   */
  public void setDuration(int duration) {
    this.duration = duration;
    // The seek bar range is in milliseconds, e.g. 125 s gives a max of 125000.
    setSeekBarMax(duration * 1000);
    setTotalDuration(DateUtils.formatTimeS(duration));
  }

  public String getAudioTitle() {
    return audioTitle;
  }

  /**
   * 设置音频名称
   */
  public void setAudioTitle(String audioTitle) {
    this.audioTitle = audioTitle;
    setCourseTitle(audioTitle);
  }

  /**
   * @param audioList 音频列表
   * @param coverUrl 封面图片地址
   * @param audioTitle 音频名称
   * @param subClassId 音频所属课程id
   * @param campId 营期id
   * @param audioType 音频所属课程类型
   */
  public void initAudio(List<SubClassAudioBean> audioList, String coverUrl, String audioTitle, int subClassId,
      int campId, int audioType) {
    this.audioList = audioList;
    // Computed after the list is replaced, since it searches the new list; with no match it falls
    // back to row 0.
    this.currentAudioIndex = getCurrentAudioIndex();
    setCoverImage(coverUrl);
    initRecyclerView();
    initAudioData();
    // Title and ids are stored after the list data; initAudioData reads none of them, and
    // createAudioBean reads them only when play is pressed.
    setAudioTitle(audioTitle);
    setSubClassId(subClassId);
    setCampId(campId);
    setAudioType(audioType);
  }

  /**
   * Rows show the service's real state only when its current media belongs to this list; otherwise
   * every row is shown idle.
   */
  private void initAudioData() {
    VideoStatus status;

    if (checkIsInCurrentAudioList()) {

      if (audioPlayer.isPlaying()) {
        status = VideoStatus.ISPLAY;
      } else if (audioPlayer.isPaused) {
        status = VideoStatus.ISPAUSE;
      } else {
        status = VideoStatus.IDLE;
      }
    } else {
      status = VideoStatus.IDLE;
    }

    refreshAudioListStatus(status);

    if (audioList.size() > 0) {
      // The adapter is filled only while it is empty, so a later initAudio with another list keeps
      // the rows already shown.
      if (adapter.getData().size() == 0) {
        adapter.setNewData(audioList);
      }
      // Keeps the current row 50 dp in from the list's start edge.
      scrollToPosition(currentAudioIndex, (int) ConvertUtils.dp2px(50));

      // Throws on a duration that is not an integer string.
      setDuration(Integer.parseInt(audioList.get(currentAudioIndex).getDuration()));
      setAudioUrl(audioList.get(currentAudioIndex).getAudioUrl());
    }
  }

  private void initAudio() {
    audioPlayer.setOnAudioStateChangeListener(this);
    audioPlayer.setOnProgressUpdateListener(this);
    mPlayBtn.setOnClickListener(this);
    mSpeedUp.setOnClickListener(this);
    mPrevious15s.setOnClickListener(this);
    mNext15s.setOnClickListener(this);
    mSeekBar.setOnSeekBarChangeListener(this);
    initRotateAnimation();
    getSpeed();
  }

  private void initSpeedUp() {
    // The speed button is only offered from API 23, the level at which MediaPlayer gained
    // playback-speed control.
    if (Build.VERSION.SDK_INT >= 23) {
      mSpeedUp.setVisibility(VISIBLE);
    } else {
      mSpeedUp.setVisibility(GONE);
    }
  }

  private void initRecyclerView() {
    // A one-item list hides the row strip; layout manager, adapter and item click listener are
    // attached only for two or more items.
    if (audioList.size() > 1) {
      mAudioList.setVisibility(VISIBLE);
      mAudioList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
      mAudioList.setAdapter(adapter);
      adapter.setOnItemClickListener(this);
    } else {
      mAudioList.setVisibility(GONE);
    }
  }

  private void initRotateAnimation() {
    rotate = ObjectAnimator.ofFloat(mCoverImage, "rotation", 0f, 360f);
    rotate.setDuration(10000);
    rotate.setInterpolator(new LinearInterpolator());
    // 旋转次数
    rotate.setRepeatCount(Animation.INFINITE);
    // 重新从头开始
    rotate.setRepeatMode(ValueAnimator.RESTART);
  }

  private void startRotateCoverImage() {
    if (rotate != null) {
      // resume keeps the angle reached before the pause; start begins again from 0°.
      if (rotate.isPaused()) {
        rotate.resume();
      } else {
        rotate.start();
      }
    }
  }

  private void pauseRotateCoverImage() {
    if (rotate != null) {
      rotate.pause();
    }
  }

  /**
   * CoverImage 重置初始位置
   */
  public void resetRotateCoverImage() {
    // cancel leaves the view at its last angle, so rotation is set back to 0 separately.
    rotate.cancel();
    mCoverImage.setRotation(0);
  }

  private void scrollToPosition(int position, int offset) {
    if (mAudioList != null) {
      // Only LinearLayoutManager takes an offset; any other manager falls back to a plain scroll.
      if (mAudioList.getLayoutManager() != null && mAudioList.getLayoutManager() instanceof LinearLayoutManager) {
        ((LinearLayoutManager) mAudioList.getLayoutManager()).scrollToPositionWithOffset(position, offset);
      } else {
        mAudioList.scrollToPosition(position);
      }
    }
  }

  private void startNextAudio() {
    // Stops at the last row with no wrap-around, so the last item's completion leaves the view
    // idle.
    if (currentAudioIndex < audioList.size() - 1) {
      currentAudioIndex++;
      initAudioData();
      // The simulated click takes onClick's fresh-start path, since the new URL differs from the
      // service's path unless two rows share a URL.
      mPlayBtn.callOnClick();
    }
  }

  private void startPreviousAudio() {
    if (currentAudioIndex > 0) {
      currentAudioIndex--;
      initAudioData();
      mPlayBtn.callOnClick();
    }
  }

  private int getCurrentAudioIndex() {
    // find returns the first match, so with duplicate URLs the earliest row wins.
    SubClassAudioBean bean = CollectionUtils.find(audioList, new CollectionUtils.Predicate<SubClassAudioBean>() {
      @Override public boolean evaluate(SubClassAudioBean bean) {
        return bean.getAudioUrl().equals(audioPlayer.getMediaPath());
      }
    });
    if (bean != null) {
      int index = audioList.indexOf(bean);
      if (index == -1) {
        return 0;
      } else {
        return index;
      }

    } else {
      return 0;
    }
  }

  public String getAudioUrl() {
    return audioUrl;
  }

  public void setAudioUrl(String audioUrl) {
    this.audioUrl = audioUrl;
    if (checkIsInCurrentAudioList()) {
      // Shows the play icon unless the service is playing or preparing.
      changePlayMode(audioPlayer.isPlaying() || MusicService.getInstance().isPreparing ? false : true);
      // Idle service: progress restarts at zero. Paused: bar and label come from the player's
      // position in ms, e.g. 65000 ms shows as 65 s. Playing: only the spin restarts, and
      // onProgress supplies the position.
      if (!audioPlayer.isPlaying() && !audioPlayer.isPreparing && !audioPlayer.isPaused) {
        setSeekBarProgress(0);
        setCurrentDuration("00:00");
      } else if (audioPlayer.isPaused) {
        setSeekBarProgress(audioPlayer.getCurrentPosition());
        setCurrentDuration(DateUtils.formatTimeS(audioPlayer.getCurrentPosition() / 1000));
      } else if (audioPlayer.isPlaying()) {
        startRotateCoverImage();
      }
    } else {
      // Another source owns the service, so this view shows a fresh state at normal speed.
      changePlayMode(true);
      setSeekBarProgress(0);
      setCurrentDuration("00:00");
      changeSpeedUpImage(1);
    }
  }

  public void setCoverImage(String coverImageUrl) {
    this.mCoverImage.setImageURI(coverImageUrl);
  }

  public void setCourseTitle(String title) {
    this.mTitle.setText(title);
  }

  public void setCurrentDuration(String duration) {
    this.mCurrentDuration.setText(duration);
  }

  public void setTotalDuration(String duration) {
    this.mTotalDuration.setText(duration);
  }

  public TextView getTotalDuration() {
    return mTotalDuration;
  }

  public void changeSpeedUpImage(float speed) {
    // Exact float matches; any other speed keeps the previous icon.
    if (speed == 1) {
      mSpeedUp.setImageResource(R.mipmap.ic_audio_speed_up_1);
    } else if (speed == 1.5f) {
      mSpeedUp.setImageResource(R.mipmap.ic_audio_speed_up_15);
    } else if (speed == 2) {
      mSpeedUp.setImageResource(R.mipmap.ic_audio_speed_up_2);
    }
  }

  /**
   * 按 1 -> 1.5 -> 2 -> 1 的顺序切换播放速度
   */
  public void setSpeed() {
    // Starts at 1 so the branch that wraps back to 1X needs no assignment.
    float speed = 1;
    if (playerSpeed == Speed.SPEED_1X) {
      playerSpeed = Speed.SPEED_1_5X;
      speed = 1.5f;
      audioPlayer.setSpeed(speed);
    } else if (playerSpeed == Speed.SPEED_1_5X) {
      playerSpeed = Speed.SPEED_2X;
      speed = 2;
      audioPlayer.setSpeed(speed);
    } else {
      playerSpeed = Speed.SPEED_1X;
      audioPlayer.setSpeed(speed);
    }
    changeSpeedUpImage(speed);
  }

  public void setSpeed(float speed) {
    // A speed other than 1, 1.5 or 2 still reaches the service but leaves playerSpeed and the icon
    // unchanged.
    if (speed == 1) {
      playerSpeed = Speed.SPEED_1X;
    } else if (speed == 1.5f) {
      playerSpeed = Speed.SPEED_1_5X;
    } else if (speed == 2) {
      playerSpeed = Speed.SPEED_2X;
    }
    audioPlayer.setSpeed(speed);
    changeSpeedUpImage(speed);
  }

  private float getSpeed() {
    // Any value other than 2 or 1.5 counts as 1X for playerSpeed, while the icon method gets the
    // raw value.
    float speed = audioPlayer.getSpeed();
    if (speed == 2) {
      playerSpeed = Speed.SPEED_2X;
    } else if (speed == 1.5f) {
      playerSpeed = Speed.SPEED_1_5X;
    } else {
      playerSpeed = Speed.SPEED_1X;
    }
    changeSpeedUpImage(speed);
    return speed;
  }

  public void setSeekBarMax(int seekbarMax) {
    mSeekBar.setMax(seekbarMax);
  }

  public int getSeekBarMax() {
    return mSeekBar.getMax();
  }

  public void setSeekBarProgress(int seekbarProgress) {
    mSeekBar.setProgress(seekbarProgress);
  }

  public void setSeekBarSecondaryProgress(int seekbarSecondaryProgress) {
    mSeekBar.setSecondaryProgress(seekbarSecondaryProgress);
  }

  /**
   * 播放按钮图标 true 显示播放图标 false 显示暂停图标
   */
  public void changePlayMode(boolean playState) {
    // The selected state is true while the play icon shows.
    mPlayBtn.setSelected(playState);
    if (playState) {
      mPlayBtn.setImageResource(R.mipmap.ic_audio_play_v2);
    } else {
      mPlayBtn.setImageResource(R.mipmap.ic_audio_play_pause_v2);
    }
  }

  private void setAudioPlayerDatas(T audio) {
    audioPlayer.setCurrentAudio(audio, getAudioType(), getSubClassId(), 0, getCampId(), currentAudioIndex);
  }

  private T createAudioBean() {
    // Type 100 builds a GetCourseDetailBean with the duration as a string; other types build an
    // AudioBean with the int duration; both take the current title and URL.
    if (getAudioType() == 100) {
      GetCourseDetailBean audio = new GetCourseDetailBean();
      audio.setTitle(getAudioTitle());
      audio.setAudioUrl(getAudioUrl());
      audio.setDuration(String.valueOf(getDuration()));
      return (T) audio;
    } else {
      AudioBean audio = new AudioBean();
      audio.setAudioTitle(getAudioTitle());
      audio.setAudioUrl(getAudioUrl());
      audio.setDuration(getDuration());
      return (T) audio;
    }
  }

  private void refreshAudioListStatus(VideoStatus status) {
    adapter.setCurrentIndex(currentAudioIndex);
    adapter.isInList(checkIsInCurrentAudioList());
    changeAudioListStatus(status);
  }

  private void changeAudioListStatus(VideoStatus status) {
    adapter.setStatus(status);
  }

  private void startService() {
    // Called from onPrepared; skipped once the host activity is no longer reachable.
    if (softReference != null && softReference.get() != null) {
      T audio = createAudioBean();
      setAudioPlayerDatas((T) audioList);
      // The bean is cast to the concrete type that createAudioBean picked for the same audioType.
      new AudioNotificationUtils<>(getAudioType() == 100 ? (GetCourseDetailBean) audio : (AudioBean) audio,
          getSubClassId(), 0, getCampId(), getAudioType());
    }
  }

  private boolean checkIsInCurrentAudioList() {
    SubClassAudioBean bean = CollectionUtils.find(audioList, new CollectionUtils.Predicate<SubClassAudioBean>() {
      @Override public boolean evaluate(SubClassAudioBean bean) {
        return bean.getAudioUrl().equals(audioPlayer.getMediaPath());
      }
    });
    return bean != null;
  }

  /**
   * Clearing both listener slots stops service callbacks reaching this view; the reset leaves the
   * cover upright if the view is attached again.
   */
  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    resetRotateCoverImage();
    audioPlayer.setOnAudioStateChangeListener(null);
    audioPlayer.setOnProgressUpdateListener(null);
  }

  /**
   * 停止音频播放
   */
  public void pauseAudio() {
    // Stops rather than pauses the service and returns the view to its idle look; nothing happens
    // when the service is already paused or idle.
    if (audioPlayer.isPlaying() || audioPlayer.isPreparing) {
      audioPlayer.stop();
      pauseRotateCoverImage();
      resetRotateCoverImage();
      changeAudioListStatus(VideoStatus.IDLE);
      changePlayMode(true);
      setSeekBarProgress(0);
      setCurrentDuration("00:00");
      changeSpeedUpImage(1);
    }
  }

  @Override public void onPrepared(MediaPlayer mp) {
    refreshAudioListStatus(VideoStatus.ISPLAY);
    mAudioLoading.setVisibility(GONE);
    startRotateCoverImage();
    // Max and total label now come from the prepared player in ms, replacing the list item's
    // duration; e.g. 125000 ms shows as 125 s.
    setSeekBarMax(mp.getDuration());
    setTotalDuration(DateUtils.formatTimeS(mp.getDuration() / 1000));
    getSpeed();
    // Notification setup runs only once the source is prepared.
    startService();
  }

  @Override public void onCompletion(MediaPlayer mp) {
    // Resets this row's UI before startNextAudio moves on.
    changeAudioListStatus(VideoStatus.IDLE);
    pauseRotateCoverImage();
    setCurrentDuration("00:00");
    setSeekBarProgress(0);
    changePlayMode(true);
    //播放完毕 自动播放下一条
    startNextAudio();
  }

  @Override public void onBufferingUpdate(MediaPlayer mp, int percent) {
    if (checkIsInCurrentAudioList()) {
      if (percent < 0)
        percent = 0;
      else if (percent > 100)
        percent = 100;
      // Percent is clamped to 0–100 and mapped onto the ms range from the duration field; e.g. 200
      // s at 40% gives 80000.
      setSeekBarSecondaryProgress(duration * 1000 * percent / 100);
    }
  }

  @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (checkIsInCurrentAudioList()) {
      // Only drags while paused seek; onStartTrackingTouch pauses a playing service first, so a
      // drag over playing audio also seeks here.
      if (fromUser && audioPlayer.isPaused) {
        audioPlayer.seekTo(progress);
        setCurrentDuration(DateUtils.formatTimeS(progress / 1000));
      }
    }
  }

  /**
   * Pausing at touch start lets onProgressChanged seek during the drag and onStopTrackingTouch
   * resume afterwards.
   */
  @Override public void onStartTrackingTouch(SeekBar seekBar) {
    if (checkIsInCurrentAudioList()) {
      if (audioPlayer.isPlaying()) {
        audioPlayer.pause();
        changeAudioListStatus(VideoStatus.ISPAUSE);
      }
    }
  }

  @Override public void onStopTrackingTouch(SeekBar seekBar) {
    if (checkIsInCurrentAudioList()) {
      // A paused service resumes on release, including one paused before the touch; an idle or
      // preparing one sends the bar back to 0.
      if (audioPlayer.isPaused) {
        audioPlayer.continuePlay();
        changePlayMode(false);
        changeAudioListStatus(VideoStatus.ISPLAY);
      } else {
        setSeekBarProgress(0);
      }
    } else {
      setSeekBarProgress(0);
    }
  }

  @Override public void onProgress(int currentTime) {
    if (checkIsInCurrentAudioList()) {
      // Ticks move the bar only while playing or preparing, so a paused position stays where the
      // user left it.
      if (audioPlayer.isPlaying() || audioPlayer.isPreparing) {
        setSeekBarProgress(currentTime);
        setCurrentDuration(DateUtils.formatTimeS(currentTime / 1000));
      }
    }
  }

  @Override public void onClick(View v) {
    // A different source starts fresh and shows the loader; the same source toggles between pause
    // and continue.
    if (v.getId() == mPlayBtn.getId()) {
      T audio = createAudioBean();
      if (!checkIsInCurrentAudioList() || !getAudioUrl().equals(audioPlayer.getMediaPath())) {
        changePlayMode(false);
        audioPlayer.setPlaySourceAndPlay(audio);
        mAudioLoading.setVisibility(VISIBLE);
      } else {
        // Same URL, but the service has not played it yet, so it still needs a fresh start.
        if (audioPlayer.hasPlayed == false) {
          changePlayMode(false);
          audioPlayer.setPlaySourceAndPlay(audio);
          mAudioLoading.setVisibility(VISIBLE);
        } else {
          if (audioPlayer.isPlaying()) {
            changePlayMode(true);
            audioPlayer.pause();
            pauseRotateCoverImage();
            changeAudioListStatus(VideoStatus.ISPAUSE);
          } else {
            changePlayMode(false);
            audioPlayer.continuePlay();
            startRotateCoverImage();
            changeAudioListStatus(VideoStatus.ISPLAY);
          }
        }
      }
    } else if (v.getId() == mSpeedUp.getId()) {
      // Speed popup and 15 s skips act only while this list's audio is playing.
      if (checkIsInCurrentAudioList() && audioPlayer.isPlaying()) {
        if (softReference != null && softReference.get() != null) {
          new ChangeSpeedPopup(softReference.get(), getSpeed(), new OnItemClickListener() {
            @Override public void OnItemClick(int position) {
              // Popup rows 0, 1 and 2 give 1x, 1.5x and 2x; any other position does nothing.
              switch (position) {
                case 0:
                  AudioPlayer.this.setSpeed(1f);
                  break;
                case 1:
                  AudioPlayer.this.setSpeed(1.5f);
                  break;
                case 2:
                  AudioPlayer.this.setSpeed(2f);
                  break;
              }
            }
          }).showPopupWindow();
        }
      }
    } else if (v.getId() == mPrevious15s.getId()) {
      if (checkIsInCurrentAudioList() && audioPlayer.isPlaying()) {
        audioPlayer.seekPrevious15s();
      }
    } else if (v.getId() == mNext15s.getId()) {
      if (checkIsInCurrentAudioList() && audioPlayer.isPlaying()) {
        audioPlayer.seekNext15s();
      }
    }
  }

  /**
   * Stops whatever the service plays, moves to the tapped row, rebuilds labels and URL, then
   * reuses the play button path to start it.
   */
  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    SubClassAudioBean bean = (SubClassAudioBean) adapter.getData().get(position);
    audioPlayer.stop();
    pauseRotateCoverImage();
    changeAudioListStatus(VideoStatus.IDLE);
    currentAudioIndex = position;
    initAudioData();
    mPlayBtn.callOnClick();
  }
}
