package com.ixtanex.kangarooread.utils.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * Key-value settings of the app, kept in one SharedPreferences file.
 */
public class SpUtils {
    private static final String FILE_NAME = "kangarooread_sp";

    // a null context (detached fragment) falls back to the application
    private static SharedPreferences sp(Context context) {
        Context ctx = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (ctx == null) {
            ctx = Utils.getApp();
        }
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void deleShare(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
