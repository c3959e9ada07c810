// Stand-in for AndPermission 1.x (served only for the Support library): checks runtime permissions and reports the result to a PermissionListener.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    private AndPermission() {
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    public static boolean hasPermission(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static class Request {
        private final Context mContext;
        private int mRequestCode;
        private String[] mPermissions = new String[0];
        private Object mCallback;

        Request(Context context) {
            mContext = context;
        }

        public Request requestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            mPermissions = permissions == null ? new String[0] : permissions;
            return this;
        }

        /** The PermissionListener told the result. */
        public Request callback(Object callback) {
            mCallback = callback;
            return this;
        }

        /** Calls onSucceed when every permission is granted, else onFailed with the denied ones. */
        public void start() {
            // This only checks the current grants and shows no system request dialog, unlike
            // AndPermission, which asks for the denied permissions first.
            List<String> denied = new ArrayList<>();
            for (String permission : mPermissions) {
                if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (!(mCallback instanceof PermissionListener)) return;
            PermissionListener listener = (PermissionListener) mCallback;
            if (denied.isEmpty()) {
                listener.onSucceed(mRequestCode, new ArrayList<>(Arrays.asList(mPermissions)));
            } else {
                listener.onFailed(mRequestCode, denied);
            }
        }
    }
}
