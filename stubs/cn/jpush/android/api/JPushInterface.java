// Stand-in for JPush (not served): no push service; keeps alias, tags and the stopped flag in
// memory so the app's calls and later reads agree. No registration id is ever assigned ("").
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static volatile boolean debugMode;
    private static volatile boolean lbsEnabled = true;
    private static volatile boolean initialized;
    private static volatile boolean stopped;
    private static volatile String alias;
    private static volatile Set<String> tags = Collections.emptySet();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setLbsEnable(Context context, boolean enable) {
        lbsEnabled = enable;
    }

    public static void init(Context context) {
        initialized = true;
    }

    /** Empty: no push registration happens here. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setTags(Context context, int sequence, Set<String> newTags) {
        // Applies at once and ignores sequence. JPush sets tags asynchronously and reports the
        // result, with that sequence, to a receiver.
        tags = Collections.unmodifiableSet(new LinkedHashSet<>(newTags == null ? Collections.<String>emptySet() : newTags));
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    // Reads for tests.
    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isLbsEnabled() {
        return lbsEnabled;
    }
}
