package com.ixtanex.kangarooread.utils.permission;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

/**
 * Asks for one runtime permission and reports to the listener under the caller's request code:
 * onSucceed when it is granted, onFailed with it otherwise.
 */
public class PermissionUtils {

    private final Context context;

    public PermissionUtils(Context context) {
        this.context = context;
    }

    public void checkPermission(int requestCode, String permission, PermissionListener listener) {
        // The request code is passed back to the listener, so one listener can tell several
        // permission requests apart.
        AndPermission.with(context)
                .requestCode(requestCode)
                .permission(permission)
                .callback(listener)
                .start();
    }
}
