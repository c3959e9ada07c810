// Stand-in for Umeng's common SDK (served, but its classes fail the JVM verifier under Robolectric):
// it keeps whether the app configured it and reports nothing anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    static boolean preInitialized;
    static boolean initialized;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
        preInitialized = true;
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
    }
}
