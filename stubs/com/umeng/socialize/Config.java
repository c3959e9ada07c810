// Stand-in for Umeng U-Share (not served): share settings; only the mini-program preview switch.
package com.umeng.socialize;

public class Config {
    private static volatile boolean miniPreView;

    /** Mini programs are shared as their preview build. */
    public static void setMiniPreView() {
        miniPreView = true;
    }

    public static boolean isMiniPreView() {
        return miniPreView;
    }
}
