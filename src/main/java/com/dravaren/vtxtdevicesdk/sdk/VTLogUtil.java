/*
 * Wraps android.util.Log so each message is tagged with the caller's simple class name and ends
 * with the caller's method and file location. log chooses the level from an int and prints only
 * while DEBUG is true.
 */
package com.dravaren.vtxtdevicesdk.sdk;

import android.util.Log;

/**
 * 日志工具类
 *
 */

public class VTLogUtil {
    /**
     * These values match the switch cases 1 to 5 in log; any other type prints nothing.
     */
    public static int LOGV = 1;
    public static int LOGD = 2;
    public static int LOGI = 3;
    public static int LOGW = 4;
    public static int LOGE = 5;

    public static boolean DEBUG = true;

    /**
     * Index 4 is taken as log's caller, counting the stack-reading frames, this method and log
     * itself, so calling this from anywhere but log picks the wrong frame.
     */
    private static String[] getAutoJumpLogInfos() {
        String[] infos = {"", "", ""};
        StackTraceElement trace[] = Thread.currentThread().getStackTrace();
        // With fewer than five frames it returns three empty strings, so the tag and suffix are
        // empty.
        if (trace.length < 5) {
            Log.e("VTLogUtil", "Stack is too shallow!!!");
            return infos;
        }
        // For example, "com.x.Foo" gives "Foo"; with no dot, lastIndexOf returns -1 and +1 gives
        // 0, keeping the whole name.
        infos[0] = trace[4].getClassName()
                .substring(
                        trace[4].getClassName().lastIndexOf(".") + 1);
        infos[1] = trace[4].getMethodName() + "()";
        infos[2] = " at (" + trace[4].getClassName() + ".java:" + trace[4].getLineNumber() + ")";
        return infos;
    }

    public static void log(int type, String msg) {
        String autoLogInfo[] = getAutoJumpLogInfos();
        switch (type) {
            case 1:
                if (DEBUG) {
                    Log.v(autoLogInfo[0], msg + " : " + autoLogInfo[1] + autoLogInfo[2]);
                }
                break;
            case 2:
                if (DEBUG) {
                    Log.d(autoLogInfo[0], msg + " : " + autoLogInfo[1] + autoLogInfo[2]);
                }
                break;
            case 3:
                if (DEBUG) {
                    Log.i(autoLogInfo[0], msg + " : " + autoLogInfo[1] + autoLogInfo[2]);
                }
                break;
            case 4:
                if (DEBUG) {
                    Log.w(autoLogInfo[0], msg + " : " + autoLogInfo[1] + autoLogInfo[2]);
                }
                break;
            case 5:
                if (DEBUG) {
                    Log.e(autoLogInfo[0], msg + " : " + autoLogInfo[1] + autoLogInfo[2]);
                }
                break;
        }
    }

}
