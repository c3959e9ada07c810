// Stand-in for Umeng analytics (its common SDK fails the JVM verifier under Robolectric): the
// events the app tracks are dropped; nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
    }
}
