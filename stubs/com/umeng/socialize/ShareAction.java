// Stand-in for Umeng U-Share (not served): a share that contacts nothing. share() reports
// onStart and then the stand-in outcome (cancel unless a test sets another) on the main thread,
// and records the share for tests (getSentShares).
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    /** What a share reports after onStart. */
    public enum StandInOutcome {
        RESULT, CANCEL, ERROR
    }

    private static volatile StandInOutcome outcome = StandInOutcome.CANCEL;
    private static final List<ShareAction> SENT = Collections.synchronizedList(new ArrayList<ShareAction>());

    private final Activity activity;
    private SHARE_MEDIA platform;
    private final List<Object> medias = new ArrayList<>();
    private String text;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        medias.add(image);
        return this;
    }

    public ShareAction withMedia(UMMin min) {
        medias.add(min);
        return this;
    }

    public ShareAction withMedias(UMImage... images) {
        if (images != null) {
            medias.addAll(Arrays.asList(images));
        }
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        SENT.add(this);
        final UMShareListener listener = callback;
        final SHARE_MEDIA media = platform;
        final StandInOutcome result = outcome;
        // Without a callback the share is only recorded, whereas the library would still hand the
        // share to the chosen platform, which this stub never contacts.
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(media);
                switch (result) {
                    case RESULT:
                        listener.onResult(media);
                        break;
                    case ERROR:
                        // Every ERROR outcome here carries this fixed exception, whereas the
                        // library passes on the error the platform actually reported.
                        listener.onError(media, new IllegalStateException("sharing is not available here"));
                        break;
                    default:
                        listener.onCancel(media);
                        break;
                }
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public List<Object> getMedias() {
        return new ArrayList<>(medias);
    }

    public String getText() {
        return text;
    }

    /** Sets what later shares report (a test's own choice); CANCEL by default. */
    public static void setStandInOutcome(StandInOutcome value) {
        outcome = value == null ? StandInOutcome.CANCEL : value;
    }

    /** Shares started since the last clear, oldest first. */
    public static List<ShareAction> getSentShares() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clearSentShares() {
        SENT.clear();
    }
}
