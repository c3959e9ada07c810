// Stand-in for Umeng U-Share (not served): tells whether a platform's phone app is installed;
// sign-in never completes here (onStart, then onError), no account is faked.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.DeviceConfigInternal;

public class UMShareAPI {
    private static volatile UMShareAPI instance;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static UMShareAPI get(Context context) {
        ContextUtil.setContext(context);
        if (DeviceConfigInternal.context == null) {
            DeviceConfigInternal.context = ContextUtil.getContext();
        }
        if (instance == null) {
            synchronized (UMShareAPI.class) {
                if (instance == null) {
                    instance = new UMShareAPI(ContextUtil.getContext());
                }
            }
        }
        return instance;
    }

    /** True when the platform's app is installed on this device. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        Context c = activity != null ? activity : context;
        if (c == null || platform == null) {
            return false;
        }
        try {
            c.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                // U-Share itself opens the platform app and passes the account to onComplete; this
                // stub never does, and always reports action 0.
                listener.onError(platform, 0,
                        new IllegalStateException("sign-in through " + platform + " is not available here"));
            }
        });
    }

    /** Results of the platform apps would arrive here; none are started, so none come. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
