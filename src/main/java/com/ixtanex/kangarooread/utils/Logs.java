/*
 * Static wrappers over android.util.Log that turn any message object into text with
 * String.valueOf; loge and e make the same error-level call, and logv and logi log at verbose and
 * info.
 */
package com.ixtanex.kangarooread.utils;

import android.util.Log;

/**
 * Log helpers; messages may be any object (null prints "null").
 */
public class Logs {
    public static void loge(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logv(String tag, Object msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logi(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
