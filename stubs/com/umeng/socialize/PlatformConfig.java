// Stand-in for Umeng U-Share (not served): keeps the platform keys the app configures.
package com.umeng.socialize;

public class PlatformConfig {
    private static volatile String weixinAppId;
    private static volatile String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }

    public static String getWeixinAppId() {
        return weixinAppId;
    }

    public static String getWeixinAppSecret() {
        return weixinAppSecret;
    }
}
