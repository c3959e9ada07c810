// Stand-in for Umeng U-Share (not served): the SDK's static context field.
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfigInternal {
    public static Context context = ContextUtil.getContext();
}
