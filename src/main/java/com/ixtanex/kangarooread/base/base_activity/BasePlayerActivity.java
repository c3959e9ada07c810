/*
 * Shows a floating mini audio player bar on activities and keeps it in step with the MusicService
 * singleton. onCreate and onRestart call addPlayer, which does nothing while no media path is set.
 * On first use addPlayer inflates the bar through createPlayer; after that it only re-attaches the
 * existing view to the parent that the subclass supplies. The shared player field is read by every
 * method. setUI and setCompleteUI rebind the bar's title, play button and seek bar from the
 * service, driven by EventBus events handled on the main thread.
 */
package com.ixtanex.kangarooread.base.base_activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtanex.kangarooread.R;
import com.ixtanex.kangarooread.utils.IntentHelper;
import com.ixtanex.kangarooread.utils.Logs;
import com.ixtanex.kangarooread.utils.audio.MusicService;
import com.ixtanex.kangarooread.utils.date.DateUtils;
import com.ixtanex.kangarooread.utils.eventbus.EventBusNotice;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePlayerActivity extends SimpleActivity {

    /**
     * Null until createPlayer first runs. The view is kept after it is detached so that addPlayer
     * can re-attach it instead of inflating a new one.
     */
    private View player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPlayer();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Runs addPlayer again on return, so a bar appears if media was loaded meanwhile, or a
        // detached bar is put back.
        addPlayer();
    }

    @Override
    protected boolean registerEventbus() {
        return true;
    }

    /**
     * Called each time a parent is needed rather than cached, so the implementation must return
     * the same ViewGroup on every call; the bar is added to and removed from it.
     */
    protected abstract ViewGroup setPlayerParentView();

    public void createPlayer() {
        Logs.e("debug", "createPlayer");
        // attachToRoot is false so the parent only supplies layout params; attaching is left to
        // the delayed post below.
        player = getLayoutInflater().inflate(R.layout.view_player, setPlayerParentView(), false);

        setUI();
        // The bar is attached one second later. The parent check stops a second addView if
        // addPlayer attached the view during the wait, since adding a child that already has a
        // parent throws IllegalStateException.
        new Handler().postDelayed(() -> {
            if (player.getParent() == null) {
                setPlayerParentView().addView(player);
            }
        }, 1000);
        player.findViewById(R.id.iv_close).setOnClickListener(view -> {
            // Stops the service before detaching the bar; from then on addPlayer shows the bar
            // again only if the service still reports a media path.
            MusicService.getInstance().onDestroy();
            setPlayerParentView().removeView(player);
        });
        player.findViewById(R.id.rl_root).setOnClickListener(view -> {
            // Audio types 100 and 101 open the sub-class screen with the sub-class and camp ids;
            // any other type opens book detail by course id.
            if (MusicService.getInstance().getAudioType() == 100) {
                IntentHelper.showSubClassActivity(getApplicationContext(), MusicService.getInstance().getSubClassId(), MusicService.getInstance().getCampId(), 0);
            } else if (MusicService.getInstance().getAudioType() == 101) {
                IntentHelper.showSubClassActivity(getApplicationContext(), MusicService.getInstance().getSubClassId(), MusicService.getInstance().getCampId(), 0);
            } else {
                IntentHelper.showBookDetailActivity(getApplicationContext(), MusicService.getInstance().getCourseId());
            }
        });

    }

    public void addPlayer() {
        // A null or empty media path means nothing is loaded, so no bar is created or attached.
        if (MusicService.getInstance().getMediaPath() == null || MusicService.getInstance().getMediaPath().isEmpty()) {
            return;
        }
        // The first call inflates the bar; later calls reuse it and add it back only when it has
        // been removed.
        if (player == null) {
            createPlayer();
        } else if (player.getParent() == null) {
            Logs.e("debug", "addPlayer");
            setPlayerParentView().addView(player);
        }
    }

    public void removePlayer() {
        if (player == null) {
            return;
        }
        // Removing only when attached keeps repeated calls harmless, and the view is kept for
        // addPlayer.
        if (player.getParent() != null) {
            setPlayerParentView().removeView(player);
        }
    }

    /**
     * 调用在本activity销毁播放器
     */
    public void callDeletePlayer() {
        if (player == null) {
            return;
        }
        // Triggers the close button's listener, so deleting from code both stops the service and
        // detaches the bar, exactly like a tap. Does nothing when the bar is not attached.
        if (player.getParent() != null) {
            player.findViewById(R.id.iv_close).callOnClick();
        }
    }

    private void startAlphaAnimation(boolean show) {
        if (player == null) {
            return;
        }
        // show=true fades alpha from 0 to 1, and false fades from 1 to 0, over 500 ms.
        AlphaAnimation mAlpha = new AlphaAnimation(show ? 0 : 1, show ? 1 : 0);
        mAlpha.setDuration(500);
        player.startAnimation(mAlpha);
    }

    /**
     * 设置界面信息和点击事件
     */
    private void setUI() {
        // The selected state stands for "not playing"; every branch of the click listener below
        // keeps that mapping.
        player.findViewById(R.id.iv_player_btn).setSelected(!MusicService.getInstance().isPlaying());
        ((TextView) player.findViewById(R.id.tv_music_name)).setText(MusicService.getInstance().getTitle());
        // The total duration is treated as seconds: it is formatted directly and multiplied by
        // 1000 for the bar. The current position is treated as milliseconds. For example, a total
        // of 185 and a position of 62000 give the text formatTimeS(62)/formatTimeS(185), a max of
        // 185000 and a progress of 62000.
        long timestamp = MusicService.getInstance().getTotalDuration();

        ((ImageView) player.findViewById(R.id.iv_player_btn)).setOnClickListener(view -> {
            // If the service has never played, the button restarts from the start instead of
            // continuing.
            if (!MusicService.getInstance().hasPlayed) {
                MusicService.getInstance().restart();
                player.findViewById(R.id.iv_player_btn).setSelected(false);
            } else if (MusicService.getInstance().isPlaying()) {
                MusicService.getInstance().pause();
                player.findViewById(R.id.iv_player_btn).setSelected(true);
            } else {
                MusicService.getInstance().continuePlay();
                player.findViewById(R.id.iv_player_btn).setSelected(false);
            }
        });
        ((TextView) player.findViewById(R.id.tv_music_duration)).setText(DateUtils.formatTimeS(MusicService.getInstance().getCurrentPosition() / 1000) + "/" + DateUtils.formatTimeS(timestamp));

        ((SeekBar) player.findViewById(R.id.seekbar)).setMax((int) timestamp * 1000);
        ((SeekBar) player.findViewById(R.id.seekbar)).setProgress(MusicService.getInstance().getCurrentPosition());
        ((SeekBar) player.findViewById(R.id.seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. setProgress calls made during refreshes report fromUser
                // false, so they never send the service back to a stale position.
                if (fromUser) {
                    MusicService.getInstance().seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setCompleteUI() {
        // Same wiring as setUI, but the view is pinned to the end: both halves of the text show
        // the total, and progress equals max (a total of 185 gives 185000 for both).
        player.findViewById(R.id.iv_player_btn).setSelected(!MusicService.getInstance().isPlaying());
        ((TextView) player.findViewById(R.id.tv_music_name)).setText(MusicService.getInstance().getTitle());
        long timestamp = MusicService.getInstance().getTotalDuration();

        ((ImageView) player.findViewById(R.id.iv_player_btn)).setOnClickListener(view -> {
            if (!MusicService.getInstance().hasPlayed) {
                MusicService.getInstance().restart();
                player.findViewById(R.id.iv_player_btn).setSelected(false);
            } else if (MusicService.getInstance().isPlaying()) {
                MusicService.getInstance().pause();
                player.findViewById(R.id.iv_player_btn).setSelected(true);
            } else {
                MusicService.getInstance().continuePlay();
                player.findViewById(R.id.iv_player_btn).setSelected(false);
            }
        });

        ((TextView) player.findViewById(R.id.tv_music_duration)).setText(DateUtils.formatTimeS(timestamp) + "/" + DateUtils.formatTimeS(timestamp));
        ((SeekBar) player.findViewById(R.id.seekbar)).setMax((int) timestamp * 1000);
        ((SeekBar) player.findViewById(R.id.seekbar)).setProgress((int) timestamp * 1000);
        ((SeekBar) player.findViewById(R.id.seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    MusicService.getInstance().seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshPlayerUI(EventBusNotice.RefreshPlayerUI refreshPlayerUI) {
        // Skips refreshes while finishing; the attached check below also leaves a removed bar
        // untouched.
        if (isFinishing()) {
            return;
        }
        if (player != null && player.getParent() != null) {
            setUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompletePlayerUI(EventBusNotice.CompletePlayerUI completeUI) {
        if (isFinishing()) {
            return;
        }
        if (player != null && player.getParent() != null) {
            setCompleteUI();
        }
    }
}
