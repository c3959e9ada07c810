package com.ixtanex.kangarooread.utils.permission;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

/**
 * Runtime permission check through AndPermission: the listener hears onSucceed when the
 * permission is granted, onFailed with it otherwise, under the caller's request code.
 */
public class PermissionUtils {

    private final Context mContext;

    public PermissionUtils(Context context) {
        mContext = context;
    }

    public void checkPermission(int requestCode, String permission, PermissionListener listener) {
        AndPermission.with(mContext)
                .requestCode(requestCode)
                .permission(permission)
                .callback(listener)
                .start();
    }
}
