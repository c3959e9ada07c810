// Stand-in for the Qiyu customer-service SDK (not served): no chat service here. It keeps the
// configuration, the visitor's profile and push listeners; opening the chat is recorded
// (getOpenedConsultations) but shows no screen.
package com.qiyukf.unicorn.api;

import android.content.Context;

import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.api.msg.OnPushMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Unicorn {
    private static volatile Context context;
    private static volatile String appKey;
    private static volatile YSFOptions options;
    private static volatile UnicornImageLoader imageLoader;
    private static volatile boolean initialized;
    private static volatile YSFUserInfo userInfo;
    private static final List<OnPushMessageListener> PUSH_LISTENERS = Collections.synchronizedList(new ArrayList<OnPushMessageListener>());
    private static final List<ConsultSource> OPENED = Collections.synchronizedList(new ArrayList<ConsultSource>());

    public static boolean config(Context ctx, String key, YSFOptions ysfOptions, UnicornImageLoader loader) {
        context = ctx == null ? null : ctx.getApplicationContext();
        appKey = key;
        options = ysfOptions;
        imageLoader = loader;
        return true;
    }

    public static void initSdk() {
        // This only sets the flag that isInitialized reads, and no other call here checks it,
        // whereas the Qiyu SDK's initSdk completes the SDK's startup.
        initialized = true;
    }

    public static void updateOptions(YSFOptions ysfOptions) {
        options = ysfOptions;
    }

    /** Keeps the profile and answers success at once. */
    public static boolean setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        userInfo = info;
        if (callback != null) {
            callback.onSuccess(null);
        }
        return true;
    }

    public static void logout() {
        userInfo = null;
    }

    public static void addPushMessageListener(OnPushMessageListener listener) {
        if (listener != null && !PUSH_LISTENERS.contains(listener)) {
            PUSH_LISTENERS.add(listener);
        }
    }

    public static void removePushMessageListener(OnPushMessageListener listener) {
        PUSH_LISTENERS.remove(listener);
    }

    /** Records the request; there is no chat screen to open here. */
    public static void openServiceActivity(Context ctx, String title, ConsultSource source) {
        OPENED.add(source == null ? new ConsultSource("", title, "") : source);
    }

    // Reads for tests.
    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static YSFOptions getOptions() {
        return options;
    }

    public static UnicornImageLoader getImageLoader() {
        return imageLoader;
    }

    public static YSFUserInfo getUserInfo() {
        return userInfo;
    }

    public static List<OnPushMessageListener> getPushMessageListeners() {
        synchronized (PUSH_LISTENERS) {
            return new ArrayList<>(PUSH_LISTENERS);
        }
    }

    public static List<ConsultSource> getOpenedConsultations() {
        synchronized (OPENED) {
            return new ArrayList<>(OPENED);
        }
    }
}
