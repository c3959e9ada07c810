/*
 * Inflates a video player overlay and holds references to its parallel portrait and landscape
 * controls (seek bars, duration labels, play and speed buttons), plus the cover, the continue
 * prompt and a network tip. It attaches no playback logic itself; callers fetch the views through
 * the getters to wire listeners and update progress. The methods that change state keep each
 * portrait control and its landscape twin alike, as changeSpeedUp and changePlayBtn do for both
 * pairs at once.
 */
package com.ixtanex.kangarooread.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtanex.kangarooread.R;

public class VideoController extends FrameLayout {
    private SeekBar mSeekBar;
    private ProgressBar mProgressbar;
    private View mLandscapeController;
    private View mPortraitController;
    private TextView mCurrentDuration;
    private TextView mTotalDuration;
    private TextView mLandscapeTotalDuration;
    private ImageView mChangeScreen;
    private ImageView mSmallScreen;
    private SimpleDraweeView mCoverImage;
    private View mCoverLayout;
    private ImageView mPortraitPlayBtn;
    private ImageView mLandscapePlayBtn;
    private TextView mTitle;
    private TextView mLandscapeCurrentDuration;
    private SeekBar mLandscapeSeekBar;
    private ImageView mPortraitSpeedUpBtn;
    private ImageView mLandscapeSpeedUpBtn;
    private View mContinueLayout;
    private TextView mContinueTime;
    private View mReturnBackBtn;
    private View mCloseContinueLayoutBtn;
    private TextView mWifiTip;

    public VideoController(Context context) {
        super(context);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Looks up the child views after the layout is attached to this frame. The landscape play
     * button's touch area is grown by 5dp, converted to pixels, so it can be hit outside its drawn
     * bounds.
     */
    private void init(Context context, AttributeSet attrs) {
        View mView = LayoutInflater.from(context).inflate(R.layout.layout_video_controller, this, true);
        mCoverImage = (SimpleDraweeView) mView.findViewById(R.id.video_cover_image);
        mWifiTip = (TextView) mView.findViewById(R.id.tv_wifi_error);
        mCoverLayout = mView.findViewById(R.id.fl_cover_layout);
        mProgressbar = (ProgressBar) mView.findViewById(R.id.progressbar);
        mSeekBar = (SeekBar) mView.findViewById(R.id.seek_bar);
        mLandscapeSeekBar = (SeekBar) mView.findViewById(R.id.seek_bar_landscape);
        mChangeScreen = (ImageView) mView.findViewById(R.id.iv_full_screen);
        mSmallScreen = (ImageView) mView.findViewById(R.id.iv_landscape_small_screen);
        mPortraitController = mView.findViewById(R.id.fl_portrait_controller);
        mLandscapeController = mView.findViewById(R.id.fl_landscape_controller);
        mCurrentDuration = (TextView) mView.findViewById(R.id.current_duration);
        mTotalDuration = (TextView) mView.findViewById(R.id.total_duration);
        mLandscapeTotalDuration = (TextView) mView.findViewById(R.id.tv_total_duration_landscape);
        mPortraitPlayBtn = (ImageView) mView.findViewById(R.id.start_play);
        mLandscapePlayBtn = (ImageView) mView.findViewById(R.id.iv_landscape_pause);
        mPortraitSpeedUpBtn = (ImageView) mView.findViewById(R.id.iv_portrait_top_controller);
        mLandscapeSpeedUpBtn = (ImageView) mView.findViewById(R.id.iv_landscape_speed_up);
        mTitle = (TextView) mView.findViewById(R.id.tv_landscape_top_controller);
        mLandscapeCurrentDuration = (TextView) mView.findViewById(R.id.tv_current_duration_landscape);
        mContinueLayout = mView.findViewById(R.id.ll_continue_layout);
        mContinueTime = (TextView) mView.findViewById(R.id.tv_continue_time);
        mReturnBackBtn = mView.findViewById(R.id.iv_return_back);
        mCloseContinueLayoutBtn = mView.findViewById(R.id.iv_close_continue_layout);

        ClickUtils.expandClickArea(mLandscapePlayBtn, ConvertUtils.dp2px(5));
    }

    /**
     * Loads the cover through the Fresco drawee from the given URI string.
     */
    public void setCoverImage(String url) {
        mCoverImage.setImageURI(url);
    }

    /**
     * A null or empty tip hides the label entirely and any other text shows it, so passing null is
     * how the tip is cleared.
     */
    public void setWifiTip(String tip) {
        if (tip == null || tip.isEmpty()) {
            mWifiTip.setVisibility(GONE);
        } else {
            mWifiTip.setVisibility(VISIBLE);
            mWifiTip.setText(tip);
        }
    }

    /**
     * Matches the speed by exact float comparison against 1.0, 1.5 and 2.0, all of which are
     * exactly representable. Any other value, such as 1.25, leaves both icons as they were.
     */
    public void changeSpeedUp(float speedUp) {
        if (speedUp == 1.0f) {
            mPortraitSpeedUpBtn.setImageResource(R.mipmap.ic_video_speed_up_1);
            mLandscapeSpeedUpBtn.setImageResource(R.mipmap.ic_video_speed_up_1);
        } else if (speedUp == 1.5f) {
            mPortraitSpeedUpBtn.setImageResource(R.mipmap.ic_video_speed_up_15);
            mLandscapeSpeedUpBtn.setImageResource(R.mipmap.ic_video_speed_up_15);
        } else if (speedUp == 2.0f) {
            mPortraitSpeedUpBtn.setImageResource(R.mipmap.ic_video_speed_up_2);
            mLandscapeSpeedUpBtn.setImageResource(R.mipmap.ic_video_speed_up_2);
        }
    }

    public ImageView getPortraitSpeedUpBtn() {
        return mPortraitSpeedUpBtn;
    }

    public ImageView getLandscapeSpeedUpBtn() {
        return mLandscapeSpeedUpBtn;
    }


    public TextView getCurrentDuration() {
        return mCurrentDuration;
    }

    public TextView getLandscapeCurrentDuration() {
        return mLandscapeCurrentDuration;
    }

    /**
     * The portrait and landscape seek bars are separate views, so a caller that wants progress to
     * match across orientations has to update both.
     */
    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public SeekBar getLandscapeSeekBar() {
        return mLandscapeSeekBar;
    }

    public TextView getTotalDuration() {
        return mTotalDuration;
    }

    public TextView getLandscapeTotalDuration() {
        return mLandscapeTotalDuration;
    }

    public ProgressBar getProgressbar() {
        return mProgressbar;
    }


    public View getPortraitController() {
        return mPortraitController;
    }

    public View getLandscapeController() {
        return mLandscapeController;
    }

    public View getCoverLayout() {
        return mCoverLayout;
    }


    public ImageView getFullScreenBtn() {
        return mChangeScreen;
    }

    public ImageView getSmallScreenBtn() {
        return mSmallScreen;
    }

    public ImageView getPortraitPlayBtn() {
        return mPortraitPlayBtn;
    }

    public ImageView getLandscapePlayBtn() {
        return mLandscapePlayBtn;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setTitle(String s) {
        mTitle.setText(s);
    }

    /**
     * Callers show or hide this prompt; setContinueTime sets its text and
     * getCloseContinueLayoutBtn returns its close button.
     */
    public View getContinueLayout() {
        return mContinueLayout;
    }

    /**
     * Prepends a fixed label and a space to the given time text.
     */
    public void setContinueTime(String s) {
        mContinueTime.setText("上次看到 " + s);
    }

    public View getReturnBackBtn() {
        return mReturnBackBtn;
    }

    public View getCloseContinueLayoutBtn() {
        return mCloseContinueLayoutBtn;
    }

    /**
     * Flips each button's selected flag on its own, so if the two ever differ they stay opposite
     * after toggling; the boolean overload sets both to the same value.
     */
    public void changePlayBtn() {
        this.mPortraitPlayBtn.setSelected(!mPortraitPlayBtn.isSelected());
        this.mLandscapePlayBtn.setSelected(!mLandscapePlayBtn.isSelected());
    }

    /**
     * Puts both play buttons in the selected state while playing and clears it otherwise, which
     * brings the pair back into agreement.
     */
    public void changePlayBtn(boolean isPlaying) {
        this.mPortraitPlayBtn.setSelected(isPlaying);
        this.mLandscapePlayBtn.setSelected(isPlaying);
    }
}
