/*
 * A playback bar for an ordered list of audio items that drives one shared MusicService and
 * mirrors that service's state in its seek bar, time labels, play button and speed icon. A caller
 * loads the list with initAudio(list, bookId, title, cover), which picks the item the service is
 * already playing, if any. Taps on play go through onClick, which either starts a new source or
 * toggles pause. The service reports back through onPrepared, onProgress, onBufferingUpdate and
 * onCompletion, and completion moves on to the next item. Most handlers do nothing unless the
 * service's current path belongs to this list, so a view showing other audio stays in its reset
 * state.
 */
package com.ixtanex.kangarooread.components;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.course.entity.AudioBean;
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

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the item type passed to the service. createAudioBean builds an AudioBean and casts it to T
 * without a check.
 */
public class BookAudioPlayer<T> extends FrameLayout implements OnAudioStateChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnProgressUpdateListener {

    private OnCheckAudioListener listener;
    private View mAudioLoading;
    private TextView mCurrentDuration;
    private TextView mTotalDuration;
    private SeekBar mSeekBar;
    private ImageView mPlayBtn;
    private ImageView mSpeedUp;
    private Speed playerSpeed = Speed.SPEED_1X;
    private View mPrevious15s;
    private View mNext15s;
    /**
     * The shared service instance is fetched in the instance initializer. That runs before any
     * constructor body calls init, so init can already register on it.
     */
    private MusicService audioPlayer;
    private String audioUrl = "";
    private String audioTitle = "";
    private String audioCoverPic = "";
    private int duration = 0;
    private Activity activity;
    /**
     * startService and the speed popup only act while the activity can still be read from this
     * soft reference.
     */
    private SoftReference<Activity> softReference;
    private List<SubClassAudioBean> audioList = new ArrayList<>();
    /**
     * The position of the shown item in audioList. It is kept within the list by startNextAudio
     * and startPreviousAudio, and by getCurrentAudioIndex, which falls back to 0.
     */
    private int currentAudioIndex = 0;
    /**
     * Set to 1 by initAudio(list, ...). startService checks it against 100 to pick the type it
     * casts to.
     */
    private int audioType = 0;
    private int bookId = 0;

    private View mContentBtn;
    private View mArticleBtn;
    /**
     * The view that currently holds the service's listeners. onDetachedFromWindow compares against
     * it, so a view that was replaced does not clear its successor's listeners.
     */
    private static BookAudioPlayer<?> registeredPlayer;

    {
        //获取单例对象
        audioPlayer = MusicService.getInstance();
    }

    public BookAudioPlayer(Context context) {
        super(context);
        init(context);
    }

    public BookAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnCheckAudioListener(OnCheckAudioListener listener) {
        this.listener = listener;
    }

    public interface OnCheckAudioListener {
        boolean onCheck();
    }

    private Activity findActivity(Context context) {
        return ActivityUtils.getActivityByContext(context);
    }

    private void init(Context context) {
        this.activity = findActivity(context);
        softReference = new SoftReference<>(activity);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_book_audio_player, this, true);
        mCurrentDuration = view.findViewById(R.id.tv_current_time);
        mTotalDuration = view.findViewById(R.id.tv_total_time);
        mSpeedUp = view.findViewById(R.id.iv_speed_up);
        mSeekBar = view.findViewById(R.id.seek_bar);
        mPlayBtn = view.findViewById(R.id.iv_play);
        mPrevious15s = view.findViewById(R.id.previous_15s);
        mNext15s = view.findViewById(R.id.next_15s);
        mAudioLoading = view.findViewById(R.id.audio_loading);
        mContentBtn = view.findViewById(R.id.btn_content);
        mArticleBtn = view.findViewById(R.id.tv_article);

        initAudio();
        initSpeedUp();
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getAudioType() {
        return audioType;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The duration is in seconds, but the seek bar works in milliseconds. For example, 90 gives a
     * seek bar max of 90000 and a total label of formatTimeS(90).
     */
    public void setDuration(int duration) {
        this.duration = duration;
        setSeekBarMax(duration * 1000);
        setTotalDuration(DateUtils.formatTimeS(duration));
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public void setAudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
        // Copies the title onto every item in the list, so each item carries the book's title.
        for (int i = 0; i < audioList.size(); i++) {
            audioList.get(i).setAudioTitle(audioTitle);
        }
    }

    public String getAudioCoverPic() {
        return audioCoverPic;
    }

    public void setAudioCoverPic(String audioCoverPic) {
        this.audioCoverPic = audioCoverPic;
    }

    public void initAudio(List<SubClassAudioBean> audioList, int bookId, String audioTitle, String audioCoverPic) {
        // The list must be assigned before getCurrentAudioIndex, which searches it. The list must
        // not be empty, because initAudioData reads the item at the chosen index.
        this.audioList = audioList;
        currentAudioIndex = getCurrentAudioIndex();
        initAudioData();
        setAudioTitle(audioTitle);
        setAudioCoverPic(audioCoverPic);
        setBookId(bookId);
        setAudioType(1);
    }

    private void initAudioData() {
        // The item's duration is a string. Integer.parseInt throws NumberFormatException if it is
        // not a whole number. setAudioUrl runs before the title, cover, book id and type are set.
        setDuration(Integer.parseInt(audioList.get(currentAudioIndex).getDuration()));
        setAudioUrl(audioList.get(currentAudioIndex).getAudioUrl());
    }

    private void initAudio() {
        // Registering on the shared player replaces any listener set by another view;
        // onDetachedFromWindow clears them again if this view still holds them.
        registeredPlayer = this;
        audioPlayer.setOnAudioStateChangeListener(this);
        audioPlayer.setOnProgressUpdateListener(this);
        mPlayBtn.setOnClickListener(this);
        mSpeedUp.setOnClickListener(this);
        mPrevious15s.setOnClickListener(this);
        mNext15s.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        // Syncs playerSpeed and the icon with whatever speed the shared service is already using.
        getSpeed();
    }

    private void initSpeedUp() {
        // The speed button shows only on Android M and later. On older versions it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mSpeedUp.setVisibility(VISIBLE);
        } else {
            mSpeedUp.setVisibility(GONE);
        }
    }

    public void setContentBtnVisible(boolean visible) {
        mContentBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setContentBtnClickListener(OnClickListener listener) {
        mContentBtn.setOnClickListener(listener);
    }

    public void setArticleBtnClickListener(OnClickListener listener) {
        mArticleBtn.setOnClickListener(listener);
    }

    /**
     * 切换到下一个音频并播放
     */
    private void startNextAudio() {
        // Does nothing on the last item. callOnClick runs onClick as if the user had tapped,
        // including the OnCheckAudioListener check, and the new URL no longer matches the
        // service's path, so a fresh source starts.
        if (currentAudioIndex < audioList.size() - 1) {
            currentAudioIndex += 1;
            initAudioData();
            mPlayBtn.callOnClick();
        }
    }

    /**
     * 切换到上一个音频并播放
     */
    private void startPreviousAudio() {
        // Does nothing on the first item. Otherwise it mirrors startNextAudio.
        if (currentAudioIndex > 0) {
            currentAudioIndex -= 1;
            initAudioData();
            mPlayBtn.callOnClick();
        }
    }


    /**
     * 获取当前播放的音频在播放列表中的位置，不存在时返回0
     */
    private int getCurrentAudioIndex() {
        // Finds the first item whose URL equals the service's media path. For example, if the
        // service is playing the third item's URL, the result is 2.
        SubClassAudioBean info = CollectionUtils.find(audioList, new CollectionUtils.Predicate<SubClassAudioBean>() {
            @Override
            public boolean evaluate(SubClassAudioBean object) {
                return object.getAudioUrl().equals(audioPlayer.getMediaPath());
            }
        });
        if (info != null) {
            int index = audioList.indexOf(info);
            if (index == -1) {
                return 0;
            }
            return index;
        }

        return 0;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
        // The check is against the whole list, not only audioUrl. If the list holds what the
        // service is playing, the controls copy the service's state; a paused service restores its
        // position, given in milliseconds.
        if (checkIsInCurrentAudioList()) {
            // The play icon shows whenever the service is neither playing nor preparing.
            changePlayMode(!audioPlayer.isPlaying() && !MusicService.getInstance().isPreparing);
            if (!audioPlayer.isPlaying() && !audioPlayer.isPreparing && !audioPlayer.isPaused) {
                //恢复默认状态
                setSeekBarProgress(0);
                setCurrentDuration("00:00");
            } else {
                if (audioPlayer.isPaused) {
                    setSeekBarProgress(audioPlayer.getCurrentPosition());
                    setCurrentDuration(DateUtils.formatTimeS(audioPlayer.getCurrentPosition() / 1000));
                } else if (audioPlayer.isPlaying()) {
                }
            }
        } else {
            // Another source owns the service, so the controls show the reset state and the 1x
            // icon.
            changePlayMode(true);
            setSeekBarProgress(0);
            setCurrentDuration("00:00");
            changeSpeedUpImage(1f);
        }
    }

    public void setCurrentDuration(String currentDuration) {
        mCurrentDuration.setText(currentDuration);
    }

    public void setTotalDuration(String totalDuration) {
        mTotalDuration.setText(totalDuration);
    }

    public TextView getTotalDuration() {
        return mTotalDuration;
    }

    public void changeSpeedUpImage(float speed) {
        // Exact float matches only. Any other value leaves the icon as it was.
        if (speed == 1f) {
            mSpeedUp.setImageResource(R.mipmap.ic_audio_speed_up_1);
        } else if (speed == 1.5f) {
            mSpeedUp.setImageResource(R.mipmap.ic_audio_speed_up_15);
        } else if (speed == 2f) {
            mSpeedUp.setImageResource(R.mipmap.ic_audio_speed_up_2);
        }
    }

    public void setSpeed() {
        float speed = 1;
        // Each call steps one place round the cycle 1x, 1.5x, 2x and back to 1x. It updates the
        // enum, the service and the icon together.
        if (playerSpeed == Speed.SPEED_1X) {
            speed = 1.5f;
            playerSpeed = Speed.SPEED_1_5X;
            audioPlayer.setSpeed(1.5f);
        } else if (playerSpeed == Speed.SPEED_1_5X) {
            speed = 2;
            playerSpeed = Speed.SPEED_2X;
            audioPlayer.setSpeed(2f);
        } else {
            speed = 1;
            playerSpeed = Speed.SPEED_1X;
            audioPlayer.setSpeed(1f);
        }
        changeSpeedUpImage(speed);
    }

    public void setSpeed(float speed) {
        // Values other than 1, 1.5 and 2 still go to the service, but playerSpeed and the icon
        // stay unchanged.
        if (speed == 1f) {
            playerSpeed = Speed.SPEED_1X;
        } else if (speed == 1.5f) {
            playerSpeed = Speed.SPEED_1_5X;
        } else if (speed == 2f) {
            playerSpeed = Speed.SPEED_2X;
        }
        audioPlayer.setSpeed(speed);
        changeSpeedUpImage(speed);
    }

    private float getSpeed() {
        float speed = audioPlayer.getSpeed();
        // Any service speed other than 2 or 1.5 maps to the 1x enum. The icon then changes only if
        // the speed is exactly 1.
        if (speed == 2f) {
            playerSpeed = Speed.SPEED_2X;
        } else if (speed == 1.5f) {
            playerSpeed = Speed.SPEED_1_5X;
        } else {
            playerSpeed = Speed.SPEED_1X;
        }
        changeSpeedUpImage(speed);
        return speed;
    }

    public void setSeekBarMax(int max) {
        mSeekBar.setMax(max);
    }

    public int getSeekBarMax() {
        return mSeekBar.getMax();
    }

    public void setSeekBarProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    public void setSeekBarSecondaryProgress(int progress) {
        mSeekBar.setSecondaryProgress(progress);
    }

    public void changePlayMode(boolean isPlay) {
        // The selected state follows isPlay. true shows the play image (idle) and false shows the
        // pause image (playing).
        mPlayBtn.setSelected(isPlay);
        if (isPlay) {
            mPlayBtn.setImageResource(R.mipmap.ic_audio_play_v2);
        } else {
            mPlayBtn.setImageResource(R.mipmap.ic_audio_play_pause_v2);
        }
    }

    private void setAudioPlayerDatas(T data) {
        // Passes the book id and the current index together with the type. The other two arguments
        // are always 0.
        audioPlayer.setCurrentAudio(data, getAudioType(), 0, bookId, 0, currentAudioIndex);
    }

    private T createAudioBean() {
        AudioBean audioBean = new AudioBean();
        audioBean.setAudioTitle(getAudioTitle());
        audioBean.setAudioUrl(getAudioUrl());
        audioBean.setDuration(getDuration());
        audioBean.setThumbnail(getAudioCoverPic());
        return (T) audioBean;
    }

    private void startService() {
        if (softReference != null && softReference.get() != null) {
            T data = createAudioBean();
            // The service receives the whole list, cast to T, rather than the single bean built
            // above.
            setAudioPlayerDatas((T) audioList);
            // When the type is 100, the built bean is cast to GetCourseDetailBean; otherwise it is
            // cast to AudioBean.
            new AudioNotificationUtils<>(getAudioType() == 100 ? (GetCourseDetailBean) data : (AudioBean) data, getBookId(), 0, 0, getAudioType());
        }
    }

    private boolean checkIsInCurrentAudioList() {
        SubClassAudioBean info = CollectionUtils.find(audioList, new CollectionUtils.Predicate<SubClassAudioBean>() {
            @Override
            public boolean evaluate(SubClassAudioBean object) {
                return object.getAudioUrl().equals(audioPlayer.getMediaPath());
            }
        });
        return info != null;
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the listeners only if this view still holds them, so a newer view that registered
        // later keeps its callbacks.
        if (registeredPlayer == this) {
            audioPlayer.setOnAudioStateChangeListener(null);
            audioPlayer.setOnProgressUpdateListener(null);
            registeredPlayer = null;
        }
    }

    public void pauseAudio() {
        // Stops the service rather than pausing it, and resets the controls and the speed icon.
        // Nothing happens when the service is idle or already paused.
        if (audioPlayer.isPlaying() || audioPlayer.isPreparing) {
            audioPlayer.stop();
            changePlayMode(true);
            setSeekBarProgress(0);
            setCurrentDuration("00:00");
            changeSpeedUpImage(1f);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mAudioLoading.setVisibility(GONE);
        // The length reported by the media player, in milliseconds, replaces the max taken from
        // the item's duration string.
        setSeekBarMax(mp.getDuration());
        setTotalDuration(DateUtils.formatTimeS(mp.getDuration() / 1000));
        getSpeed();
        // Publishes to the service and notification only when playback is ready, and only if the
        // activity is still reachable.
        startService();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //播放结束， 进度条归零
        setCurrentDuration("00:00");
        // The controls reset before advancing. On the last item startNextAudio does nothing, so
        // the bar stays at zero.
        setSeekBarProgress(0);
        changePlayMode(true);
        //下一首
        startNextAudio();
    }

    @Override public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (!checkIsInCurrentAudioList()) return;
        // Percent is clamped to 0–100 and scaled to milliseconds of the item's duration. For
        // example, 200 s at 25 gives 200*1000*25/100 = 50000.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        setSeekBarSecondaryProgress(duration * 1000 * percent / 100);
    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!checkIsInCurrentAudioList()) return;
        // Seeks only for user drags while the service is paused. onStartTrackingTouch pauses a
        // playing service first, so a drag that begins during playback also seeks.
        if (fromUser) {
            if (audioPlayer.isPaused) {
                audioPlayer.seekTo(progress);
                setCurrentDuration(DateUtils.formatTimeS(progress / 1000));
            }
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        if (!checkIsInCurrentAudioList()) return;
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        if (!checkIsInCurrentAudioList()) {
            setSeekBarProgress(0);
        } else {
            // Resumes playback after the drag. If nothing was paused, no seek happened, so the
            // thumb snaps back to 0.
            if (audioPlayer.isPaused) {
                audioPlayer.continuePlay();
                changePlayMode(false);
            } else {
                setSeekBarProgress(0);
            }
        }

    }

    @Override
    public void onProgress(int progress) {
        if (!checkIsInCurrentAudioList()) return;
        // The progress is in milliseconds. The label shows whole seconds.
        if (audioPlayer.isPlaying() || audioPlayer.isPreparing) {
            setSeekBarProgress(progress);
            setCurrentDuration(DateUtils.formatTimeS(progress / 1000));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mPlayBtn.getId()) {
            // A listener that returns false vetoes the play tap entirely.
            if (listener != null) {
                boolean canPlay = listener.onCheck();
                if (!canPlay) {
                    return;
                }
            }
            T data = createAudioBean();
            // A new source starts when the service holds a different path, or when it has never
            // played. Otherwise the tap toggles between pause and resume.
            if (!getAudioUrl().equals(audioPlayer.getMediaPath())) {
                changePlayMode(false);
                audioPlayer.setPlaySourceAndPlay(data);
                mAudioLoading.setVisibility(VISIBLE);
                return;
            }

            if (!audioPlayer.hasPlayed) {
                changePlayMode(false);
                audioPlayer.setPlaySourceAndPlay(data);
                mAudioLoading.setVisibility(VISIBLE);
                return;
            }

            //正在播放，暂停
            if (audioPlayer.isPlaying()) {
                changePlayMode(true);
                audioPlayer.pause();
            } else {
                changePlayMode(false);
                //不是正在播放，则继续播放
                audioPlayer.continuePlay();
            }
        } else if (v.getId() == mSpeedUp.getId()) {
            // The popup opens only while this list's audio is playing. Its positions 0, 1 and 2
            // map to 1x, 1.5x and 2x.
            if (checkIsInCurrentAudioList() && audioPlayer.isPlaying()) {
                if (softReference != null && softReference.get() != null) {
                    new ChangeSpeedPopup(softReference.get(), getSpeed(), new OnItemClickListener() {
                        @Override
                        public void OnItemClick(int position) {
                            switch (position) {
                                case 0:
                                    setSpeed(1f);
                                    break;

                                case 1:
                                    setSpeed(1.5f);
                                    break;

                                case 2:

                                    setSpeed(2f);
                                    break;
                            }
                        }
                    }).showPopupWindow();
                }
            }
        } else if (v.getId() == mPrevious15s.getId()) {
            // The 15-second skips act only while this list's audio is playing.
            if (checkIsInCurrentAudioList() && audioPlayer.isPlaying()) {
                audioPlayer.seekPrevious15s();
            }
        } else if (v.getId() == mNext15s.getId()) {
            if (checkIsInCurrentAudioList() && audioPlayer.isPlaying()) {
                audioPlayer.seekNext15s();
            }
        }
    }
}
