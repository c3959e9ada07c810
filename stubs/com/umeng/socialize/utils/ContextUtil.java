// Stand-in for Umeng U-Share (not served): the application context the share SDK keeps.
package com.umeng.socialize.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class ContextUtil {
    private static volatile Context context;

    public static void setContext(Context c) {
        if (c != null) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    /** The running Application (the one the SDK calls set, in an app's one process), else the context they set. */
    public static Context getContext() {
        Context c = currentApplication();
        return c != null ? c : context;
    }

    private static Context currentApplication() {
        try {
            Method m = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Context) m.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
